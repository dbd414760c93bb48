/*
 * A share sheet for one detection result. The arguments carry an OilHistory under RESULT_KEY and a
 * tip text, and the shared link is BASE_URL plus that record's id. It uses the same layout and
 * button-to-platform mapping as ShareNewDialog. shareResult (QQ, QZONE) sends the app name as
 * title and the tip as text. shareResultCompact (WeChat targets) sends the tip as title and a
 * single space as text. Both paths use the app icon as the image, dismiss right after starting the
 * share, and toast only on error.
 */
package com.solrera.oilcivil.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareResultDialog extends DialogFragment {
    public static final String RESULT_KEY = "detect_result";
    public static final String TIP_KEY = "tip";
    public static final String CONTENT_KEY = "content";
    public static final String BASE_URL = "http://share.example:9071/consume/share/shareDetection/";
    public static final String TAG = ShareResultDialog.class.getSimpleName();
    @BindView(R.id.qqBtn)
    Button qqBtn;
    @BindView(R.id.qqZoneBtn)
    Button qqZoneBtn;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.wxBtn)
    Button wxBtn;
    @BindView(R.id.wxCircleBtn)
    Button wxCircleBtn;
    /**
     * Stays null unless RESULT_KEY was put into the arguments. Both share paths call
     * history.getId(), so callers must supply it.
     */
    private OilHistory history;
    private String tip;

    public ShareResultDialog() {
        // Overwritten in onCreate by getString, which returns null when TIP_KEY is absent.
        this.tip = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // getParcelable reads back the OilHistory stored by the caller, so OilHistory must be
            // Parcelable.
            this.history = this.getArguments().getParcelable(RESULT_KEY);
            this.tip = this.getArguments().getString(TIP_KEY);
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the news share layout, so the same six button ids must exist in it.
        View view = inflater.inflate(R.layout.dialog_share_new, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.qqBtn, R.id.wxBtn, R.id.tvCancel, R.id.wxCircleBtn, R.id.wxCollectBtn, R.id.qqZoneBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qqBtn:
                shareResult(SHARE_MEDIA.QQ);
                break;
            case R.id.wxBtn:
                shareResultCompact(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tvCancel:
                this.getDialog().dismiss();
                break;
            case R.id.wxCircleBtn:
                shareResultCompact(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qqZoneBtn:
                shareResult(SHARE_MEDIA.QZONE);
                break;
            case R.id.wxCollectBtn:
                shareResultCompact(SHARE_MEDIA.WEIXIN_FAVORITE);
        }
    }

    private void shareResult(SHARE_MEDIA platform) {
        // The image comes from a bundled resource rather than a URL, so this path needs no image
        // argument.
        UMImage image = new UMImage(this.getActivity(), R.mipmap.app_icon);
        (new ShareAction(this.getActivity())).withTitle(this.getString(R.string.app_name)).withText(this.tip).setPlatform(platform).withTargetUrl(BASE_URL + this.history.getId()).withMedia(image).setCallback(new UMShareListener() {
            public void onResult(SHARE_MEDIA share_media) {
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).share();
        this.dismiss();
    }

    private void shareResultCompact(SHARE_MEDIA platform) {
        UMImage image = new UMImage(this.getActivity(), R.mipmap.app_icon);
        (new ShareAction(this.getActivity())).withTitle(this.tip).withText(" ").setPlatform(platform).withTargetUrl(BASE_URL + this.history.getId()).withMedia(image).setCallback(new UMShareListener() {
            public void onResult(SHARE_MEDIA share_media) {
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.e("error", String.valueOf(throwable.getMessage()));
                Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).share();
        // Dismissed as soon as the share has been started; the callback does not depend on the
        // fragment.
        this.dismiss();
    }
}

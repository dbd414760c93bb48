/*
 * A share sheet for an item identified by id. The fragment arguments supply the id, title, image
 * URL and summary, and each button shares a link made of BASE_URL plus the id to one platform
 * through the Umeng ShareAction. onCreate reads the arguments, onCreateView inflates the layout
 * and binds the buttons with ButterKnife, and onClick maps each button to a platform. QQ and QZONE
 * go through shareNews; the three WeChat targets go through shareNewsCompact, which also attaches
 * a thumbnail. Either path starts the share and dismisses the dialog at once, and only errors are
 * reported, as a toast.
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareNewDialog extends DialogFragment {
    public static final String ID_KEY = "id";
    public static final String BASE_URL = "http://share.example:9071/consume/android/informationWatch/";
    public static final String TAG = ShareNewDialog.class.getSimpleName();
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
     * Starts as an empty string, so with no arguments the link is BASE_URL alone. If arguments
     * exist but lack "id", getString returns null and the link ends in the text "null".
     */
    private String id;
    private String title;
    private String imageUrl;
    private String summary;

    public ShareNewDialog() {
        id = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, title, imageUrl and summary all stay null.
        if (this.getArguments() != null) {
            Bundle args = this.getArguments();
            // Only "id" has a constant (ID_KEY). Callers must put "id", "title", "img" and "summary"
            // into the arguments.
            this.id = args.getString(ID_KEY);
            this.title = args.getString("title");
            this.imageUrl = args.getString("img");
            this.summary = args.getString("summary");
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_share_new, container, false);
        // Fills the five @BindView fields and attaches onClick to the six ids listed on it, so
        // every one of those ids must exist in dialog_share_new.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.qqBtn, R.id.wxBtn, R.id.tvCancel, R.id.wxCircleBtn, R.id.wxCollectBtn, R.id.qqZoneBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qqBtn:
                shareNews(SHARE_MEDIA.QQ);
                break;
            case R.id.wxBtn:
                shareNewsCompact(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tvCancel:
                this.getDialog().dismiss();
                break;
            case R.id.wxCircleBtn:
                shareNewsCompact(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qqZoneBtn:
                shareNews(SHARE_MEDIA.QZONE);
                break;
            case R.id.wxCollectBtn:
                shareNewsCompact(SHARE_MEDIA.WEIXIN_FAVORITE);
        }
    }

    /**
     * Link is the base path plus id, e.g. id "42" gives ".../informationWatch/42".
     */
    private void shareNews(SHARE_MEDIA platform) {
        // The image is built from the URL passed in the arguments. Of the callback's methods, only
        // onError does anything.
        UMImage image = new UMImage(this.getActivity(), this.imageUrl);
        (new ShareAction(this.getActivity())).withTitle(this.title).withText(this.summary).setPlatform(platform).withTargetUrl(BASE_URL + this.id).withMedia(image).setCallback(new UMShareListener() {
            public void onResult(SHARE_MEDIA share_media) {
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // The toast uses the application context because the fragment has already been
                // dismissed by the time a share error arrives.
                Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).share();
        // Dismissed right after share() is called, without waiting for the callback.
        this.dismiss();
    }

    /**
     * Sends the same title, text and link as shareNews. The difference is that the image carries a
     * thumbnail built from the same URL, and errors are also logged.
     */
    private void shareNewsCompact(SHARE_MEDIA platform) {
        UMImage image = new UMImage(this.getActivity(), this.imageUrl);
        UMImage thumb = new UMImage(this.getActivity(), this.imageUrl);
        image.setThumb(thumb);
        (new ShareAction(this.getActivity())).withTitle(this.title).withText(this.summary).setPlatform(platform).withTargetUrl(BASE_URL + this.id).withMedia(image).setCallback(new UMShareListener() {
            public void onResult(SHARE_MEDIA platform) {
            }

            public void onError(SHARE_MEDIA platform, Throwable t) {
                // String.valueOf turns a null message into the text "null", so the log call still
                // gets a string.
                Log.e("error", String.valueOf(t.getMessage()));
                Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            public void onCancel(SHARE_MEDIA platform) {
            }
        }).share();
        this.dismiss();
    }
}

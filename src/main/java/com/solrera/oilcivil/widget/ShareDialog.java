/*
 * Shows a title-less share sheet of platform buttons and sends an app promotion (title, text, app
 * icon and shareUrl) to the chosen platform through the share SDK's ShareAction. onCreateView
 * inflates and binds the layout, and the bound click handler routes each button id to one of two
 * share helpers. The helpers differ only in whether the app name or the share text is the title.
 * Each dismisses the dialog right after share(), and only failures are reported, by a toast.
 */
package com.solrera.oilcivil.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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

public class ShareDialog extends DialogFragment {
    /**
     * Link target used by both share helpers.
     */
    public static final String shareUrl = "http://share.example/k/app";

    @BindView(R.id.qqBtn)
    Button qqBtn;

    @BindView(R.id.qqZoneBtn)
    Button qqZoneBtn;

    @BindView(R.id.wxBtn)
    Button wxBtn;

    @BindView(R.id.wxCircleBtn)
    Button wxCircleBtn;

    @BindView(R.id.tvCancel)
    TextView tvCancel;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature must be called before the dialog's content is set, so it runs here
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_share_new, container, false);
        // Binding fills the @BindView fields and wires onClick to the listed ids.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Six ids are handled, including wxCollectBtn, which has no bound field. Any other id reaches
     * default and does nothing.
     */
    @OnClick({R.id.qqBtn, R.id.wxBtn, R.id.tvCancel, R.id.wxCircleBtn, R.id.qqZoneBtn, R.id.wxCollectBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qqBtn: {
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            }
            case R.id.wxBtn: {
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            }
            case R.id.wxCircleBtn: {
                // SHARE_MEDIA.WEIXIN_CIRCLE and WEIXIN_FAVORITE use the helper with title and text
                // swapped. QQ, QZONE and WEIXIN use the normal one.
                shareWithSwappedText(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            }
            case R.id.qqZoneBtn: {
                shareToPlatform(SHARE_MEDIA.QZONE);
                break;
            }
            case R.id.wxCollectBtn: {
                shareWithSwappedText(SHARE_MEDIA.WEIXIN_FAVORITE);
                break;
            }
            case R.id.tvCancel: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    private void shareToPlatform(SHARE_MEDIA media) {
        // The share carries the app icon as its image and shareUrl as its link.
        UMImage image = new UMImage(getActivity(), R.mipmap.app_icon);
        ShareAction action = new ShareAction(getActivity())
                .withTitle(getString(R.string.app_name))
                .withText(getString(R.string.share_app_content))
                .setPlatform(media)
                .withTargetUrl(shareUrl)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    // Success and cancel are ignored, so only onError gives feedback.
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
        action.share();
        // Dismissal happens right after share() is called, so the error toast takes the
        // application's context: the fragment's is null once it is detached.
        dismiss();
    }

    private void shareWithSwappedText(SHARE_MEDIA media) {
        UMImage image = new UMImage(getActivity(), R.mipmap.app_icon);
        ShareAction action = new ShareAction(getActivity())
                .withTitle(getString(R.string.share_app_content))
                .withText(getString(R.string.app_name))
                .setPlatform(media)
                .withTargetUrl(shareUrl)
                .withMedia(image).setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(App.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
        action.share();
        // As in shareToPlatform, dismissal follows share() at once, so the error toast again uses
        // App.getInstance().
        dismiss();
    }
}

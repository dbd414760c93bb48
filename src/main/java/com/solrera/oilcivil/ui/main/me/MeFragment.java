package com.solrera.oilcivil.ui.main.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.ui.login.LoginActivity;
import com.solrera.oilcivil.ui.main.CollectionActivity;
import com.solrera.oilcivil.ui.setting.HistoryActivity;
import com.solrera.oilcivil.ui.setting.PersonalActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;
import com.solrera.oilcivil.util.SharedPrefs;
import com.solrera.oilcivil.util.ToastUtils;
import com.solrera.oilcivil.widget.ConfirmDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The "me" tab: profile, navigation entries, an expandable about section and logout.
 */
public class MeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public final static String TAG = MeFragment.class.getSimpleName();

    @BindView(R.id.tvSetting)
    TextView tvSetting;
    @BindView(R.id.tvExit)
    TextView tvExit;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.layoutAboutProduct)
    LinearLayout layoutAboutProduct;
    @BindView(R.id.cbAbout)
    CheckBox cbAbout;
    @BindView(R.id.tvHistory)
    TextView tvHistory;
    @BindView(R.id.head)
    CircleImageView ivHead;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvCollect)
    TextView tvCollect;
    @BindView(R.id.tvQQContact)
    TextView tvQQContact;


    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        // Registered in every onCreateView and unregistered in M, so each view creation is matched
        // by one unregister.
        EventBus.getDefault().register(this);

        cbAbout.setOnCheckedChangeListener(this);
        String url = (String) SharedPrefs.get(q(), "head_image", "");
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.me_head);
        } else {
            Picasso.with(q()).load(url).placeholder(R.drawable.me_head).into(ivHead);
        }
        tvName.setText((String) SharedPrefs.get(q(), "nick_name", ""));
        // Falls back to a fixed number when no contact is stored; only a stored empty value hides
        // the contact row.
        contact = (String) SharedPrefs.get(q(), "contact", "123456789");

        if (TextUtils.isEmpty(contact)) {
            tvQQContact.setVisibility(View.GONE);
        }
        return view;
    }

    private String contact;

    @OnClick({R.id.head, R.id.tvQQContact, R.id.tvHistory, R.id.tvSetting, R.id.tvCollect, R.id.tvExit})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.head:
                intent = new Intent(r(), PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.tvSetting:
                intent = new Intent(r(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tvHistory:
                intent = new Intent(r(), HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCollect:
                intent = new Intent(r(), CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.tvQQContact:
                // Opens the QQ chat through its URI scheme; without an app that handles it the
                // toast asks the user to install QQ.
                if (!TextUtils.isEmpty(contact)) {
                    try {
                        String url = "mqq://im/chat?chat_type=wpa&uin=" + contact + "&version=1&src_type=web";
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(r(), "请安装最新版QQ", 1);
                    }
                }
                break;
            case R.id.tvExit:
                ConfirmDialog dialog = new ConfirmDialog();
                // The exit dialog cannot be cancelled, so only its own buttons close it.
                dialog.b(false);
                dialog.a(u(), "exit");
                dialog.setOnConfirmListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        logout();
                        Intent intent = new Intent(r(), LoginActivity.class);
                        // The login screen starts in a new task, then this screen is backed out
                        // of, so returning does not reach the logged out screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        r().onBackPressed();
                    }
                });
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            layoutAboutProduct.setVisibility(View.VISIBLE);
        } else {
            layoutAboutProduct.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "image_update")
    private void onImageUpdate(File url) {
        // The cached image for this file is dropped first so the same path loads its new content.
        Picasso.with(r()).invalidate(url);
        Picasso.with(q()).load(url).placeholder(R.drawable.personal_head).into(ivHead);
    }

    @Subscriber(tag = "nick_update")
    private void onNickUpdate(String name) {
        tvName.setText(name);
    }

    @Override
    public void M() {
        EventBus.getDefault().unregister(this);
        super.M();
    }

    /**
     * Clears only login and profile keys; contact and other settings are kept for the next user.
     */
    public void logout() {
        SharedPrefs.remove(r(), "login_type");
        SharedPrefs.remove(r(), "nick_name");
        SharedPrefs.remove(r(), "server_token");
        SharedPrefs.remove(r(), "open_id");
        SharedPrefs.remove(r(), "head_image");
    }
}

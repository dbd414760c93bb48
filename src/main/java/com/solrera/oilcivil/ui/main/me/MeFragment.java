/*
 * Profile tab that shows the stored avatar and nickname. It opens the personal, setting, history
 * and collection screens, starts a QQ chat with a stored contact, and logs out after a confirm
 * dialog. ButterKnife wires the views and clicks in onCreateView, and onDestroyView releases them.
 * The fragment is registered on EventBus over the same span, so the image_update and nick_update
 * subscribers refresh the header only while the view exists. Initial values come from SharedPrefs,
 * and logout removes the login keys from it.
 */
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.ui.login.LoginActivity;
import com.solrera.oilcivil.ui.main.CollectionActivity;
import com.solrera.oilcivil.ui.setting.HistoryActivity;
import com.solrera.oilcivil.ui.setting.PersonalActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.ToastUtils;
import com.solrera.oilcivil.widget.ExitDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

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
    /**
     * This is returned by ButterKnife.bind and released in onDestroyView; the bound view fields
     * are only valid between those two calls.
     */
    private Unbinder unbinder;


    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered in every onCreateView and unregistered in onDestroyView, so each view
        // creation is matched by one unregister.
        EventBus.getDefault().register(this);

        // The About checkbox shows or hides the product layout through onCheckedChanged below.
        cbAbout.setOnCheckedChangeListener(this);
        String url = (String) SharedPrefs.get(getContext(), "head_image", "");
        // With no stored URL the default head image is set directly; otherwise Picasso loads the
        // URL with that same image as its placeholder.
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.me_head);
        } else {
            Picasso.with(getContext()).load(url).placeholder(R.drawable.me_head).into(ivHead);
        }
        tvName.setText((String) SharedPrefs.get(getContext(), "nick_name", ""));
        contact = (String) SharedPrefs.get(getContext(), "contact", "123456789");

        // An empty contact hides the QQ row, and the same check in onClick stops an empty contact
        // from launching anything.
        if (TextUtils.isEmpty(contact)) {
            tvQQContact.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * This is read in onCreateView and used by the QQ click; it is kept on the fragment, not in a
     * view.
     */
    private String contact;

    @OnClick({R.id.head, R.id.tvQQContact, R.id.tvHistory, R.id.tvSetting, R.id.tvCollect, R.id.tvExit})
    public void onClick(View view) {
        Intent intent;
        // One handler serves all six bound views and dispatches on the view id.
        switch (view.getId()) {
            case R.id.head:
                intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.tvSetting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tvHistory:
                intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCollect:
                intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.tvQQContact:
                if (!TextUtils.isEmpty(contact)) {
                    try {
                        // The contact is placed into the mqq chat URI. If no installed app handles
                        // it, startActivity throws ActivityNotFoundException and a toast asks for
                        // the latest QQ.
                        String url = "mqq://im/chat?chat_type=wpa&uin=" + contact + "&version=1&src_type=web";
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(getActivity(), "请安装最新版QQ", Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.tvExit:
                // setCancelable(false) blocks dismissal of the dialog by back press or an outside
                // touch.
                ExitDialog dialog = new ExitDialog();
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "exit");
                dialog.setOnConfirmListener(new ExitDialog.ExitConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm the stored login data is removed first; then LoginActivity
                        // starts in a new task, and this activity handles a back press.
                        logout();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().onBackPressed();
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
    private void onImageUpdate(File imageFile) {
        Picasso.with(getActivity()).invalidate(imageFile);
        Picasso.with(getContext()).load(imageFile).placeholder(R.drawable.personal_head).into(ivHead);
    }

    @Subscriber(tag = "nick_update")
    private void onNickUpdate(String name) {
        tvName.setText(name);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbind stops events from reaching the subscribers after their view
        // fields are set to null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    public void logout() {
        // The login type, nickname, token, open id and head image keys are removed; the contact
        // key stays, so the QQ entry remains after logout.
        SharedPrefs.remove(getActivity(), "login_type");
        SharedPrefs.remove(getActivity(), "nick_name");
        SharedPrefs.remove(getActivity(), "server_token");
        SharedPrefs.remove(getActivity(), "open_id");
        SharedPrefs.remove(getActivity(), "head_image");
    }
}

/*
 * Runs the profile screen, which shows the avatar and nickname stored in SharedPrefs and lets the
 * user replace the avatar. Tapping the avatar row checks storage permission on API 23 and up, then
 * opens the photo picker. The first picked path goes to the system crop action, and the cropped
 * bitmap is compressed and written to oil_head.png. That file is then uploaded as a multipart
 * POST. On success the file is posted on EventBus, the returned URL is stored under "head_image"
 * and the avatar is reloaded. EventBus registration in onCreate is paired with unregistering in
 * onDestroy, so "nick_update" events update the name while the screen exists.
 */
package com.solrera.oilcivil.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.BitmapUtil;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.login.LoginResponse;
import com.solrera.oilcivil.photo.PhotoPickerActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PersonalActivity extends BaseActivity {

    /**
     * Request codes tell the two results apart in onActivityResult: a picker result leads to
     * cropping, and a crop result leads to saving and uploading.
     */
    private static final int REQUEST_PHOTO_PICKER = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 101;

    @BindView(R.id.tvBack)
    TextView tvBack;

    @BindView(R.id.head)
    CircleImageView ivHead;

    @BindView(R.id.activity_personal)
    LinearLayout rootView;

    @BindView(R.id.layoutNickName)
    RelativeLayout layoutNickName;

    @BindView(R.id.layoutPickHead)
    RelativeLayout layoutPickHead;

    @BindView(R.id.tvName)
    TextView tvName;

    /**
     * Tag under which the saved avatar File is posted after a successful upload, so other
     * subscribers can refresh their copies.
     */
    public static final String IMAGE_UPDATE_TAG = "image_update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Binding must come before initViews, which uses ivHead and tvName.
        ButterKnife.bind(this);
        // Registering lets EventBus deliver "nick_update" events to onNickUpdate; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        initViews();
    }

    private void initViews() {
        // Both branches read "head_image" with default "", so a never-saved avatar shows the
        // bundled image, while a stored URL is loaded by Picasso behind a placeholder.
        if (TextUtils.isEmpty((String) SharedPrefs.get(this, "head_image", ""))) {
            ivHead.setImageResource(R.drawable.me_head);
        } else {
            Picasso.with(this).load(((String) SharedPrefs.get(this, "head_image", ""))).placeholder(R.drawable.personal_head).into(ivHead);
        }

        tvName.setText((String) SharedPrefs.get(this, "nick_name", ""));
    }

    /**
     * EventBus calls this for String events posted with tag "nick_update", keeping the label in
     * sync after the name is edited elsewhere.
     */
    @Subscriber(tag = "nick_update")
    private void onNickUpdate(String nickName) {
        tvName.setText(nickName);
    }

    @OnClick({R.id.tvBack, R.id.layoutPickHead, R.id.head, R.id.layoutNickName})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.layoutPickHead:

                // Runtime permission checks apply only from API 23; below that the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both permissions are needed because the picker reads photos and
                    // saveHeadImage writes to external storage; if either is missing, both are
                    // requested together.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    } else {
                        openPhotoPicker();
                    }
                } else {
                    openPhotoPicker();
                }
                break;
            case R.id.head:
                startActivity(new Intent(this, LargeImageActivity.class));
                break;
            case R.id.layoutNickName:
                Intent intent = new Intent(this, ModifyNameActivity.class);
                // The current label text is passed as "nick" so the edit screen can start from it.
                intent.putExtra("nick", tvName.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Single-select mode with the camera shown; onActivityResult uses only the first returned
        // path.
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
        intent.putExtra("max_num", 9);
        startActivityForResult(intent, REQUEST_PHOTO_PICKER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // grantResults follow the order of the request, so index 0 is the read permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoPicker();
                } else {
                    // After a denial the picker stays closed and the user must tap the row again.
                    showToast(getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == REQUEST_PHOTO_PICKER) {

            if (resultCode == Activity.RESULT_OK) {
                // The picker returns its selection under "picker_result"; in single mode the first
                // entry is the chosen photo.
                List<String> photos = resultIntent.getStringArrayListExtra("picker_result");
                String path = photos.get(0);
                cropImage(path);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Because cropImage sets return-data, the crop result carries the bitmap itself in
                // the "data" extra.
                Bitmap mBitmap = resultIntent.getParcelableExtra("data");
                saveHeadImage(mBitmap);
            }
        }
    }

    private void saveHeadImage(Bitmap mBitmap) {

        // The bitmap is shrunk through BitmapUtil before writing, so the uploaded file is the
        // compressed version.
        Bitmap newBitmap = BitmapUtil.compressToSize(mBitmap, 64);

        // A fixed path that uploadHeadImage rebuilds, so each new avatar overwrites the previous
        // file.
        File f = new File(Environment.getExternalStorageDirectory(), "oil_head.png");
        try {
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("头像保存失败", Toast.LENGTH_SHORT);
            // On a write failure the upload is skipped, so no partial file is sent.
            return;
        }
        // The upload starts only after the stream is flushed and closed.
        uploadHeadImage();

    }

    private void uploadHeadImage() {
        progressDialog.setMessage(getString(R.string.uploading_head_pic));
        // The dialog is dismissed in both callbacks below.
        progressDialog.show();
        final File f = new File(Environment.getExternalStorageDirectory(), "oil_head.png");
        // Multipart POST with the stored token, the login type (3 if none stored), the open id and
        // the image under the "portrait" field.
        OkHttpUtils
                .post()
                .url(ApiClient.BASE_URL + "consume/android/portraitModify")
                .addParams("access_token", (String) SharedPrefs.get(PersonalActivity.this, "server_token", ""))
                .addParams("type", String.valueOf(SharedPrefs.get(PersonalActivity.this, "login_type", 3)))
                .addParams("openId", (String) SharedPrefs.get(PersonalActivity.this, "open_id", ""))
                .addFile("portrait", "oil_head.png", f)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getResources().getString(R.string.net_quest_error), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Logger.d(response);

                        // The body is parsed as LoginResponse; code 1 means success, and any other
                        // code shows the server's message.
                        LoginResponse loginResponse = App.gson.fromJson(response, LoginResponse.class);
                        if (loginResponse.getCode() == 1) {
                            showToast(getString(R.string.upload_success), Toast.LENGTH_SHORT);
                            //发送头像更新的消息
                            EventBus.getDefault().post(f, IMAGE_UPDATE_TAG);
                            //保存头像路径
                            SharedPrefs.put(PersonalActivity.this, "head_image", loginResponse.getObj().getOpenUrl());
                            // Dropping Picasso's cached copy of this URL keeps the reload below
                            // from showing an older image stored under the same address.
                            Picasso.with(PersonalActivity.this).invalidate(Uri.parse(loginResponse.getObj().getOpenUrl()));
                            Picasso.with(PersonalActivity.this).load(loginResponse.getObj().getOpenUrl()).placeholder(R.drawable.personal_head).into(ivHead);
                        } else {
                            showToast(loginResponse.getMsg(), Toast.LENGTH_SHORT);
                        }
                        // Runs on both success and failure so the dialog never stays open after a
                        // response.
                        progressDialog.dismiss();
                    }
                });
    }

    private void cropImage(String imagePath) {
        // An empty path launches nothing, so no crop result arrives.
        if (!TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent();
            // Implicit crop intent; an installed app that handles this action does the cropping.
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX , outputY : 裁剪图片宽高
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            // With return-data the cropped image comes back inside the result Intent rather than
            // as a file.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity is torn down stops nickname events reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Lets the user write feedback with an optional phone number, attach up to four images from a
 * picker, and send it all as a multipart request. selectedPaths is one list shared by the activity
 * and its grid adapter. Picker results append to it, the grid's delete buttons remove from it, and
 * submitSuggestion reads it when it builds the request. The grid shows one tile per path plus an
 * add tile, and the adapter trims the list to four entries when more arrive. A reply with code 1
 * closes the screen; other replies and failures show a toast and keep the input.
 */
package com.solrera.oilcivil.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.MimeUtils;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.format.ToastUtils;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.Response;
import com.solrera.oilcivil.photo.PhotoPickerActivity;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SuggestionActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult, so that only the picker's result is taken.
     */
    private static final int REQUEST_PICK_IMAGE = 1;//选取图片请求码
    /**
     * Extra key under which the tapped image's path is passed to LargeImageActivity.
     */
    public static final String EXTRA_SUGGESTION = "key_suggestion";//传递图片路径
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etSuggestion)
    EditText etSuggestion;
    @BindView(R.id.btnSuggestion)
    Button btnSuggestion;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    private SuggestionAdapter imageAdapter;
    /**
     * The same list object is given to the adapter, so changes made on either side are seen by
     * both without copying.
     */
    private List<String> selectedPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // Fields marked @BindView are set here, so nothing may use them before this call.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        //选中照片的列表
        selectedPaths = new ArrayList<>();
        imageAdapter = new SuggestionAdapter(selectedPaths, getLayoutInflater());
        gridView.setAdapter(imageAdapter);
    }

    /**
     * Both ids go through one method; any other id falls through the switch and does nothing.
     */
    @OnClick({R.id.tvBack, R.id.btnSuggestion})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.btnSuggestion:
                submitSuggestion();
                break;
        }
    }

    /**
     * The content check runs before the dialog is shown, so an empty entry only shows a toast; the
     * phone may be empty and is then sent as an empty part.
     */
    private void submitSuggestion() {
        final String content = etSuggestion.getText().toString();
        String phone = etPhone.getText().toString();
        // The token is read from preferences with an empty default, so a missing token still goes
        // out as an empty access_token part.
        String accessToken = (String) SharedPrefs.get(this, "server_token", "");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请填写反馈内容~", Toast.LENGTH_SHORT);
            return;
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        Map<String, RequestBody> map = buildRequestParams(accessToken, content, phone, selectedPaths);
        // enqueue sends the request off the main thread and calls back on it; both callbacks
        // dismiss the dialog first, so it does not stay open on either path.
        ApiClient.getInstance().submitSuggestion(map).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response2) {
                // body() is null when the server answers with a non-success status or no body, and
                // that case is shown as the generic network error.
                Response response = response2.body();
                progressDialog.dismiss();
                if (response == null) {
                    showToast(getResources().getString(R.string.net_quest_error), Toast.LENGTH_SHORT);
                    return;
                }
                showToast(response.msg, Toast.LENGTH_SHORT);
                // Only code 1 ends the screen; for other codes the server message is shown and the
                // entered text and images stay for another try.
                if (response.code == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                progressDialog.dismiss();
                // Timeouts get their own message asking the user to change network; every other
                // failure gets the generic error string.
                if (t instanceof SocketTimeoutException) {//连接超时
                    showToast("上传超时，请换个网络环境重试！", Toast.LENGTH_SHORT);
                } else {
                    showToast(getResources().getString(R.string.net_quest_error), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * The phone text goes out under "telephone". All text fields are
     * text/plain. An image is added only if its path still exists on disk; missing files are
     * dropped without notice.
     */
    private Map<String, RequestBody> buildRequestParams(String accessToken, String content, String phone, List<String> stringList) {
        Map<String, RequestBody> map = new HashMap();
        map.put("access_token", RequestBody.create(MediaType.parse("text/plain"), accessToken));
        map.put("content", RequestBody.create(MediaType.parse("text/plain"), content));
        map.put("telephone", RequestBody.create(MediaType.parse("text/plain"), phone));

        // The index i counts every path, including skipped ones, so if the second of three files
        // is gone the keys carry 0_ and 2_.
        if (stringList != null && stringList.size() > 0) {
            for (int i = 0; i < stringList.size(); i++) {
                File file = new File(stringList.get(i));
                if (file.exists()) {
                    // The key closes the name quote and appends a filename, so a part header
                    // written as name="<key>" also carries the file name. The index before the
                    // name keeps two paths with the same file name apart.
                    map.put("relativeImgs\"; filename=\"" + i + "_" + file.getName(), RequestBody.create(MimeUtils.getMediaType(file.getName()), file));
                }
            }
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for REQUEST_PICK_IMAGE is handled; a cancelled picker leaves the
        // list as it was.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            //接收选取的图片列表
            ArrayList<String> result = data.getStringArrayListExtra("picker_result");
            // New paths go after those already chosen; if the total passes four, the adapter's
            // next getCount trims it.
            selectedPaths.addAll(result);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        releaseAdapter();
        super.onDestroy();
    }

    /**
     * Detaches the grid from the adapter and empties the shared path list, which is also the
     * adapter's data.
     */
    private void releaseAdapter() {
        gridView.setAdapter(null);
        selectedPaths.clear();
    }

    /**
     * Grid adapter over the shared path list. Positions below the list size show an image with a
     * delete button. The position equal to the size shows the add tile, or at four images an empty
     * hidden slot.
     */
    private class SuggestionAdapter extends BaseAdapter {
        private List<String> items;
        private LayoutInflater inflater;

        SuggestionAdapter(List<String> items, LayoutInflater inflater) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // More than four paths, for example six returned from the picker, are cut to the first
            // four with a toast and a new change notice, and this pass counts 4 cells with no add
            // tile. Otherwise one extra cell follows the images: 3 paths give 4 cells with the add
            // tile last, and 4 paths give 5 cells with the last one hidden.
            if (items.size() > 4) {
                ToastUtils.show(SuggestionActivity.this, "最多添加5张图片哦！", Toast.LENGTH_SHORT);
                items.subList(4, items.size()).clear();
                notifyDataSetChanged();
                return 4;
            }
            return items.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Valid only for image positions; the add tile sits at the position equal to the list
            // size and has no item.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suggestion_grid_item, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.btn);
                holder.deleteButton = convertView.findViewById(R.id.btnDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled cell may have been the hidden fifth slot, so the image is made visible
            // again before the branches below decide.
            holder.imageView.setVisibility(View.VISIBLE);
            if (position == items.size()) {
                // With four images the extra cell at position 4 still exists but shows nothing, so
                // no fifth image can be added from the grid.
                if (position == 4) {//最后一张且是第五张，不显示
                    holder.imageView.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                } else {//添加图标
                    holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.suggestion_add));
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SuggestionActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", false);
                            intent.putExtra("select_mode", PhotoPickerActivity.MODE_MULTI);
                            // The picker allows four per pick; adding these to images already
                            // chosen can go past four, and getCount then trims the list.
                            intent.putExtra("max_num", 4);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    });
                }
            } else {
                //删除按钮
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one this cell was bound at; removing it shifts later
                        // paths down, and the change notice rebinds each visible cell to its new
                        // position.
                        items.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SuggestionActivity.this, LargeImageActivity.class);
                        intent.putExtra(EXTRA_SUGGESTION, items.get(position));
                        startActivity(intent);
                    }
                });
                // Images load from the local path, scaled to a 47.33 dp square and center-cropped
                // into the tile.
                Picasso.with(SuggestionActivity.this).load("file:///" + items.get(position))
                        .resize(StatusBarUtil.dpToPx(SuggestionActivity.this, 47.33f),
                                StatusBarUtil.dpToPx(SuggestionActivity.this, 47.33f))
                        .centerCrop().into(holder.imageView);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            Button deleteButton;
        }
    }
}

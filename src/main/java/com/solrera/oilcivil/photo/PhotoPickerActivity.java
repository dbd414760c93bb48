/*
 * Shows a grid of the JPEG and PNG files found under the shared Pictures and DCIM folders and
 * returns the chosen paths to the caller. onCreate collects and sorts the paths into photos once.
 * PhotoAdapter reads photos, selected, showCamera and mode to draw each cell, and onItemClick
 * updates selected and redraws. The camera tile runs openCamera, then the permission callback if
 * needed, then onActivityResult. Every result, whether one tap, done or a camera shot, leaves
 * through finishWith with RESULT_OK.
 */
package com.solrera.oilcivil.photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks images from the shared Pictures and DCIM folders, newest first, with an optional camera
 * tile in front. Mode 0 returns the first tapped image; mode 1 toggles up to max_num images and
 * returns them on done. The paths come back under EXTRA_RESULT.
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent keys read in onCreate; when absent the picker has no camera tile, uses single mode
     * and allows 9 images.
     */
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_RESULT = "picker_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * The two request codes keep the camera's activity result apart from the camera permission
     * result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private boolean showCamera;
    private int mode;
    private int maxNum;
    /**
     * photos is filled only in onCreate; selected keeps paths in tap order and is the list handed
     * back on done.
     */
    private List<String> photos = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_photo_picker);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 9);

        findViewById(R.id.tvBack).setOnClickListener(this);
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        tvDone.setOnClickListener(this);
        // Single mode finishes on the first tap, so done is only needed in multi mode.
        tvDone.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);

        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        // The comparator compares b before a, so the newest comes first: a file modified at 200
        // sorts ahead of one modified at 100.
        Collections.sort(photos, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        GridView gridView = (GridView) findViewById(R.id.gridView);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Walks dir and all its subfolders depth first. listFiles gives null for a folder that is
     * absent or unreadable, and that folder is skipped. Names are lowercased first, so "IMG.JPG"
     * matches; files with other endings are ignored.
     */
    private void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvDone:
                // In multi mode done returns selected as it is, so with nothing chosen the caller
                // gets an empty list with RESULT_OK.
                finishWith(selected);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera tile exists only when showCamera is set, and it is always at position 0.
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // getItem shifts the position past the camera tile, so the path is the same one the cell
        // was drawn with.
        String path = (String) adapter.getItem(position);
        if (mode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
        } else if (selected.contains(path)) {
            selected.remove(path);
            adapter.notifyDataSetChanged();
        } else if (selected.size() < maxNum) {
            selected.add(path);
            adapter.notifyDataSetChanged();
        } else {
            showToast("最多选择" + maxNum + "张图片", Toast.LENGTH_SHORT);
        }
    }

    private void openCamera() {
        // On Android 6 and later the camera permission is asked for first. When it is granted,
        // onRequestPermissionsResult calls this method again, and the check then passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only one permission is requested, so the first grant result decides. An empty result
            // array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast(getString(R.string.permission_denied), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera returns its shot as a bitmap under "data"; it is saved to a
     * file so the caller gets a path like any picked image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot or a missing intent leaves the picker open with nothing returned.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                return;
            }
            // The file goes to this app's own external Pictures folder. The millisecond time in
            // the name gives each shot a new file, which is saved as JPEG at quality 90.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add(file.getAbsolutePath());
            finishWith(result);
        }
    }

    /**
     * The single exit for results: the paths go under EXTRA_RESULT with RESULT_OK, and the
     * activity finishes.
     */
    private void finishWith(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With 5 photos and the camera tile shown, the grid has 6 cells.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // With the camera tile shown, position 3 maps to photos index 2; without it, position
            // 3 maps to index 3.
            return photos.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are recycled, so each branch below sets the image, the camera label and
                // the checkbox, and no stale state from a previous cell can show.
                convertView = getLayoutInflater().inflate(R.layout.activity_photo_picker_item, parent, false);
            }
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            TextView tvCamera = (TextView) convertView.findViewById(R.id.tvCamera);
            CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
            if (showCamera && position == 0) {
                // Clears any photo left from a recycled cell.
                ivPhoto.setImageDrawable(null);
                tvCamera.setVisibility(View.VISIBLE);
                cbSelect.setVisibility(View.GONE);
            } else {
                String path = (String) getItem(position);
                // Picasso loads the file scaled to 200 by 200 and center cropped into the cell.
                Picasso.with(PhotoPickerActivity.this).load(new File(path)).resize(200, 200).centerCrop().into(ivPhoto);
                tvCamera.setVisibility(View.GONE);
                cbSelect.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
                // The checkbox follows selected; onItemClick calls notifyDataSetChanged after each
                // toggle so this runs again.
                cbSelect.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}

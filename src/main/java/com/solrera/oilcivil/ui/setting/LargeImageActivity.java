/*
 * Shows one image with pinch-to-zoom, loaded through Picasso. The source is either a local file
 * path passed in the key_suggestion intent extra or an address stored under head_image in shared
 * preferences. The intent extra takes priority, and if neither is present the image view stays
 * empty.
 */
package com.solrera.oilcivil.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LargeImageActivity extends BaseActivity {

    @BindView(R.id.activity_large_image)
    LinearLayout rootView;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLarge)
    ImageView ivLarge;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R
                .color.news_tab_bg_color);

        // Attaches zoom and pan gestures to the image view before loading. The attacher is not
        // kept in a field.
        new PhotoViewAttacher(ivLarge);
        if (getIntent().hasExtra("key_suggestion")) {
            tvTitle.setText("查看大图");
            Picasso.with(this)
                    .load("file:///" + getIntent().getStringExtra("key_suggestion"))
                    .into(ivLarge);
        } else if(!TextUtils.isEmpty((String) SharedPrefs.get(this, "head_image", ""))) {
            // Reads the stored value a second time and passes it to Picasso unchanged.
            Picasso.with(this)
                    .load((String) SharedPrefs.get(this, "head_image", ""))
                    .into(ivLarge);
        }
    }

    /**
     * tvTitle is bound here but has no case, so tapping it does nothing.
     */
    @OnClick({R.id.tvBack, R.id.tvTitle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;

        }
    }
}

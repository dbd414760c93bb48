/*
 * Shows the outcome of one oil detection, passed in as an OilHistory parcelable. It fills a result
 * view from the history's type and score, sets a description tip, and picks a second tip at random
 * from a list chosen by the result code. The tip lists are built from the stored percent before
 * one is picked. The first tip bounces in at once, and the second fades in after a handler delay
 * that onDestroy cancels. The share and detail buttons both open PreviewActivity with the same
 * history.
 */
package com.solrera.oilcivil.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.viewanimator.ViewAnimator;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.ui.main.share.PreviewActivity;
import com.solrera.oilcivil.widget.OilCircleAnimationView;
import com.solrera.oilcivil.widget.OilResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DetectResultActivity extends BaseActivity {
    public final static String TAG = DetectResultActivity.class.getSimpleName();
    public static final String EXTRA_BEAN = "bean";
    /**
     * Result codes from getResult that select a tip list in showTip; any other code leaves the
     * second tip's text as the layout set it.
     */
    private static final int RESULT_1 = 1;
    private static final int RESULT_2 = 2;
    private static final int RESULT_3 = 3;
    private static final int RESULT_4 = 4;
    /**
     * Delay before the second tip appears; it is shorter than the first tip's 2000 ms animation,
     * so the two animations overlap.
     */
    private static final int TIP2_DELAY_MS = 1200;
    /**
     * A pending tip animation is removed when the activity is destroyed.
     */
    private Handler handler = new Handler();
    @BindView(R.id.activity_detect_result)
    LinearLayout rootView;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTip1)
    TextView tvTip1;
    @BindView(R.id.tvTip2)
    TextView tvTip2;
    @BindView(R.id.btnShare)
    TextView btnShare;
    @BindView(R.id.btnDetail)
    Button btnDetail;
    @BindView(R.id.oilResultView)
    OilResultView oilResultView;
    @BindView(R.id.animationView)
    OilCircleAnimationView animationView;
    private OilHistory history;
    /**
     * Tip lists per result code, rebuilt by initTips with the current percent; they must be filled
     * before showTip reads them.
     */
    private List<String> tipsType1;
    private List<String> tipsType2;
    private List<String> tipsType3;
    private List<String> tipsType4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detect_result);
        ButterKnife.bind(DetectResultActivity.this);
        StatusBarUtil.setStatusBarColor(DetectResultActivity.this, rootView, android.R.color.transparent);
        // getType, getScore and the later reads all assume this extra is present.
        history = getIntent().getParcelableExtra(EXTRA_BEAN);
        // Logs the whole history as JSON at error level.
        Log.e(TAG, App.gson.toJson(history));
        oilResultView.setResult(history.getType(), history.getScore());

        animationView.setDuration(1800);
        // Converts the fraction to a whole percent by truncation; for example, 0.876 becomes 87.6
        // and then 87.
        int percent = (int) (history.getPercent() * 100);
        // initTips must run before showTip, which indexes these lists.
        initTips(percent);
        showTip(history.getResult());
        ViewAnimator.animate(tvTip1)
                .bounceIn()
                .duration(2000)
                .alpha(0, 1)
                .start();


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // tvTip2 is made visible only now, so it appears with its own animation after the
                // delay.
                tvTip2.setVisibility(View.VISIBLE);
                ViewAnimator.animate(tvTip2)
                        .standUp()
                        .duration(1800)
                        .alpha(0, 1)
                        .start();
            }
        }, TIP2_DELAY_MS);


    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message on this handler, including the tvTip2
        // runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showTip(int result) {
        tvTip1.setText(history.getDoc());
        // nextInt(size) picks an index from 0 to size-1; for example, 0 to 5 for the six result-1
        // tips.
        Random random = new Random();
        switch (result) {
            case RESULT_1:
                tvTip2.setText(tipsType1.get(random.nextInt(tipsType1.size())));
                break;
            case RESULT_2:
                tvTip2.setText(tipsType2.get(random.nextInt(tipsType2.size())));
                break;
            case RESULT_3:
                tvTip2.setText(tipsType3.get(random.nextInt(tipsType3.size())));
                break;
            case RESULT_4:
                tvTip2.setText(tipsType4.get(random.nextInt(tipsType4.size())));
                break;

        }
    }

    @OnClick({R.id.tvBack, R.id.btnShare, R.id.btnDetail})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            // Detail and share take the same path: PreviewActivity receives the history under the
            // detect_result key.
            case R.id.btnDetail:
                Intent intent1 = new Intent(DetectResultActivity.this, PreviewActivity.class);
                intent1.putExtra("detect_result", history);
                startActivity(intent1);
                break;
            case R.id.btnShare:
                Intent intent = new Intent(DetectResultActivity.this, PreviewActivity.class);
                intent.putExtra("detect_result", history);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds fresh lists on each call. The six, four and two tips for result codes 1 to 3 each
     * embed the percent, while the two result-4 tips contain no number.
     */
    private void initTips(int percent) {
        tipsType1 = new ArrayList<>();
        tipsType2 = new ArrayList<>();
        tipsType3 = new ArrayList<>();
        tipsType4 = new ArrayList<>();

        tipsType1.add("妥妥地超越了全国" + percent + "%的家庭用油！\n安心油检，带您享用皇家般御用好油！");
        tipsType1.add("稳稳地超越全国" + percent + "%的家庭用油！\n安心油检，皇家用油护卫，健康食油不愁！");
        tipsType1.add("领先全国" + percent + "%的家庭用油！\n安心油检，与您携手畅享高品质生活！");
        tipsType1.add("华丽丽地超越全国" + percent + "%的家庭用油！\n安心油检，您品质生活的标杆！");
        tipsType1.add("全国" + percent + "%的家庭用油都没有您家好呢！\n健康“油”我，“安”心把关！");
        tipsType1.add("Boom！远超全国" + percent + "%的家庭用油哇！\n安心油检，邀您邂逅品质生活！");


        tipsType2.add("默默打败全国" + percent + "%的家庭用油！\n安心油检，用15s科学实验保障用油健康！");
        tipsType2.add("分分钟打败全国" + percent + "%的家庭用油！\n安心油检，保障您和家人的用油健康！");
        tipsType2.add("轻松击败全国" + percent + "%的家庭用油！\n安心油检，家庭健康用油好帮手！");
        tipsType2.add("战胜全国" + percent + "%的家庭用油！\n油过安心油检，方能食得放心！");


        tipsType3.add("拼死拼活也只打败了全国" + percent + "%的家庭用油。\n安心油检，呼吁更多人来关注用油健康！");
        tipsType3.add("小胜全国" + percent + "%的家庭用油，掉队啦！\n安心油检，用心为您和家人把关每一滴油！");


        tipsType4.add("全国家庭用油排名垫底啦！\n安心油检，让您拒绝劣质油，放心用好油！");
        tipsType4.add("不幸垫底全国家庭用油排名！\n安心油检，呼吁关爱健康，拒绝劣质油！");
    }
}

/*
 * Shows the details of one saved oil detection record passed in under "bean". onCreate fills the
 * value, sample, result, date and description views from the record, using olive-oil-specific
 * texts for type 3, and colours the verdict by its result code. The static oilTypeName and
 * resultLabel turn the numeric type and result codes into display text.
 */
package com.solrera.oilcivil.ui.result;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.DateFormatter;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.dao.entities.OilHistory;

/**
 * 结果详情
 *
 */

public class ResultDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.activity_result_detail) LinearLayout rootView;
    @BindView(R.id.tvBack) TextView tvBack;

    @BindView(R.id.tvTMP) TextView tvTMP;
    @BindView(R.id.tvHEA) TextView tvHEA;
    @BindView(R.id.tvDate) TextView tvDate;
    @BindView(R.id.tvSample) TextView tvSample;
    @BindView(R.id.tvResult) TextView tvResult;
    @BindView(R.id.tvTip) TextView tvTip;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        ButterKnife.bind(this);

        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);

        tvBack.setOnClickListener(this);

        // When the extra is missing, every view keeps its layout defaults.
        OilHistory result = getIntent().getParcelableExtra("bean");
        if (result != null) {
            if (result.getType() == 3) {
                tvTMP.setVisibility(View.GONE);
                // The value is clamped to 0..100 before formatting; for example 120.5 shows as 100
                // and -3 shows as 0.
                tvHEA.setText(getString(R.string.olive_value, Math.min(Math.max(0.0F, result.getHea()), 100.0F)));
                tvTip.setText(R.string.ganlan_description);
            } else {
                // Appending an empty string turns the value into text for the format argument.
                tvTMP.setText(getString(R.string.lost_value, result.getTmp() + ""));
                tvHEA.setText(getString(R.string.hea_value, Math.min(Math.max(0.0F, result.getHea()), 100.0F)));
                tvTip.setText(
                    oilTypeName(result.getType()) + "在加工或贮藏不当或油脂经过高温煎炸过程中，伴随着一系列的物理化学反应（特别是经过高温煎炸后）产生一些有害物质。同时，一些营养成分（如生育酚、生育三烯酚，叶绿素、脱镁叶绿素、黄酮类等）会被破坏。通过对样品中营养成分和有害物质的分析，可鉴别出"
                        + oilTypeName(result.getType()) + "的品质。");
            }
            tvSample.setText(oilTypeName(result.getType()));
            // Codes 1 and 2 get the brand colour; 3, 4 and any other code are shown in red.
            if (result.getResult() == 1 || result.getResult() == 2) {
                tvResult.setTextColor(getResources().getColor(R.color.brand_tab));
            } else {
                tvResult.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            }
            tvResult.setText(resultLabel(result.getType(), result.getResult()));
            tvDate.setText(DateFormatter.formatMillis(result.getDate()) + "");
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
        }

    }

    /**
     * Maps type codes 1 to 4 to oil names. Any other code falls back to the same name as 1, so 0
     * or 7 both read as general edible oil.
     */
    public static String oilTypeName(int type) {
        if (type == 1) {
            return "食用油";
        } else if (type == 2) {
            return "花生油";
        } else if (type == 3) {
            return "橄榄油";
        } else if (type == 4) {
            return "芝麻油";
        } else {
            return "食用油";
        }
    }

    /**
     * Type 3 has its own wording for codes 2 and 4 (pure, adulterated), while other types use
     * qualified and inferior; codes 1 and 3 read the same for every type. Codes outside 1..4
     * return a single space rather than an empty string.
     */
    public static String resultLabel(int type, int result) {
        if (type == 3) {
            if (result == 4) {
                return "掺假";
            } else if (result == 3) {
                return "可疑";
            } else if (result == 2) {
                return "纯正";
            } else if (result == 1) {
                return "优质";
            }
        } else {
            if (result == 4) {
                return "劣质";
            } else if (result == 3) {
                return "可疑";
            } else if (result == 2) {
                return "合格";
            } else if (result == 1) {
                return "优质";
            }
        }
        return " ";
    }
}

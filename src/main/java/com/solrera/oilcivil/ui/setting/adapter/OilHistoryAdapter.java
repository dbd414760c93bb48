/*
 * Feeds a list view with one row per OilHistory record from the supplied list. getView inflates
 * history_list_item only when no row is offered for reuse, and caches the child views in a
 * ViewHolder stored as the row's tag. On every call it rebinds the score, type name, type icon,
 * result label and colour, and the formatted date. Both the detail button and the whole row open
 * DetectResultActivity with the record attached under the "bean" extra. The list is kept by
 * reference, so the row count follows later changes to it.
 */
package com.solrera.oilcivil.ui.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.DateFormatter;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.ui.main.DetectResultActivity;
import com.solrera.oilcivil.ui.result.ResultDetailActivity;

import java.util.List;

public class OilHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held as passed in; getCount reads its size on every call and getView indexes it directly, so
     * it must be non-null before the adapter is first asked for rows.
     */
    private List<OilHistory> histories;

    public OilHistoryAdapter(Context context, List<OilHistory> histories) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the children are looked up once
        // and cached; otherwise the holder from the tag replaces every findViewById call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.detailButton = (Button) convertView.findViewById(R.id.btnDetail);
            holder.oilTypeText = (TextView) convertView.findViewById(R.id.tvOilType);
            holder.resultText = (TextView) convertView.findViewById(R.id.tvResult);
            holder.tmpText = (TextView) convertView.findViewById(R.id.tvTMP);
            holder.heaText = (TextView) convertView.findViewById(R.id.tvHEA);
            holder.dateText = (TextView) convertView.findViewById(R.id.tvDate);

            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OilHistory history = histories.get(position);
        if (history != null) {
            holder.tmpText.setText("油品评分：" + history.getScore());
            // This second text field is hidden on every bind, so a recycled row never shows it.
            holder.heaText.setVisibility(View.GONE);
            holder.oilTypeText.setText(ResultDetailActivity.oilTypeName(history.getType()));
            setLevelIcon(holder.icon, history.getType());
            applyLevelColor(holder.resultText, history.getResult());
            holder.resultText.setText(ResultDetailActivity.resultLabel(history.getType(), history.getResult()));

            holder.dateText.setText(DateFormatter.formatMillis(history.getDate()));

            // Listeners are set again on each bind because the row may have been recycled from
            // another position; the anonymous classes capture the final history, so each tap opens
            // the record currently bound, not the one the row first showed.
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetectResultActivity.class);
                    intent.putExtra("bean", history);
                    context.startActivity(intent);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetectResultActivity.class);
                    intent.putExtra("bean", history);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        Button detailButton;
        TextView oilTypeText, resultText, tmpText, heaText, dateText;

        LinearLayout rootView;

    }

    /**
     * Results 3 and 4 share one text colour and 1 and 2 another; any other value leaves the colour
     * untouched, so a recycled row keeps whatever colour its previous record set.
     */
    private void applyLevelColor(TextView tv, int result) {
        switch (result) {
            case 4:
            case 3:
                tv.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                break;
            case 2:
            case 1:
                tv.setTextColor(Color.parseColor("#85BC0D"));
                break;
        }
    }

    /**
     * Types 2, 3 and 4 each get their own drawable; every other type, including 1 and unknown
     * values, falls back to the default drawable, and the type is logged on each call.
     */
    private void setLevelIcon(ImageView icon, int type) {
        Logger.d(type);
        switch (type) {
            case 2:
                icon.setImageResource(R.drawable.huasheng);
                break;
            case 3:
                icon.setImageResource(R.drawable.ganlan);
                break;
            case 4:
                icon.setImageResource(R.drawable.zhima);
                break;
            default:
                icon.setImageResource(R.drawable.shiyong);
                break;
        }
    }
}

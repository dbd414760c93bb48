/*
 * Grid adapter that shows one button per brand from a SampleBean brand list. Tapping a button
 * opens Detect2Activity with the oil type last set through setOilType, then notifies the
 * BrandClickListener. The list is kept as passed in, so getCount follows its current size. Rows
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.solrera.oilcivil.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.model.data.SampleBean;
import com.solrera.oilcivil.ui.main.Detect2Activity;

import java.util.List;

public class BrandGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private BrandClickListener listener;
    private List<SampleBean.ObjBean.BrandsBean> brands;
    /**
     * This is -1 until setOilType is called. It is read when a button is clicked, not when the row
     * is bound, so a later setOilType also applies to buttons already on screen.
     */
    private int oilType = -1;

    public BrandGridAdapter(Context context, List<SampleBean.ObjBean.BrandsBean> brands) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.brands = brands;
    }

    public void setOnBrandClickListener(BrandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return brands.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates grid_item and caches its button in the tag; a recycled row reuses
        // that holder, so findViewById runs once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.button = (Button) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // For a null brand entry, no text or click listener is set on the button.
        if (null != brands.get(position)) {
            holder.button.setText(brands.get(position).getName());
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity is started before the listener callback, so
                    // setOnBrandClickListener must have been called before any tap.
                    Intent intent = new Intent(context, Detect2Activity.class);
                    intent.putExtra("oil_type", oilType);
                    context.startActivity(intent);
                    listener.onBrandSelected();
                }
            });
        }
        return view;
    }

    private static class ViewHolder {
        Button button;
    }

    public interface BrandClickListener {
        void onBrandSelected();
    }

    public void setOilType(int type) {
        oilType = type;
    }

    public int getOilType() {
        return oilType;
    }


}

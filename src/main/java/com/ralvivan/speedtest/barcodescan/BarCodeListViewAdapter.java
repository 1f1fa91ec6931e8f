/*
 * Feeds a ListView from a shared list of BarCodeItem, with one row per item showing its value and
 * time. Rows are recycled: a row is inflated only when no convertView is given, and its ViewHolder
 * is kept in the view tag for reuse.
 */
package com.ralvivan.speedtest.barcodescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.speedtest.R;

import java.util.ArrayList;

public class BarCodeListViewAdapter extends BaseAdapter {

    private ArrayList<BarCodeItem> items;
    private Context context;

    BarCodeListViewAdapter(Context context, ArrayList<BarCodeItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public BarCodeItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; BarCodeItem stores no id of its own.
        return position;
    }

    static class ViewHolder {
        @BindView(R.id.barCodeValue)
        TextView barCodeValue;
        @BindView(R.id.barTime)
        TextView barTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View data;
        ViewHolder holder;
        if (convertView == null) {
            data = LayoutInflater.from(context).inflate(R.layout.adapter_barcode, parent, false);
            holder = new ViewHolder(data);
            // The tag carries the holder, so a recycled convertView skips the view lookups.
            data.setTag(holder);
        } else {
            data = convertView;
            holder = (ViewHolder) data.getTag();
        }

        BarCodeItem item = getItem(position);

        // Trimming changes only the displayed text; the item keeps its value as read.
        String barValue = item.value.trim();

        holder.barCodeValue.setText(barValue);
        holder.barTime.setText(item.time);

        return data;

    }

}

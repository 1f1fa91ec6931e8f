/*
 * Shows the lines held in a BoundedQueue in a list view, one TextView row per item, reading the
 * count and each line from the queue on every call.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivan.speedtest.R;

public class ResultListAdapter extends BaseAdapter {
    BoundedQueue<String> items;
    Context context;

    public ResultListAdapter(Context context, BoundedQueue<String> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered. The item layout must
            // contain a TextView with id android.R.id.text1.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ping_result, parent, false);
        }
        // Each lookup walks the queue from its head, so it costs time in proportion to position.
        String string = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(string);
        return convertView;
    }
}

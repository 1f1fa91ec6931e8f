/*
 * List adapter that shows each StringPair as a key/value row. It keeps the caller's list by
 * reference, not a copy, so the caller adds to that list and then calls notifyDataSetChanged to
 * refresh the rows.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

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

public class ApInfoAdapter extends BaseAdapter {


    private ArrayList<StringPair> items;
    Context context;
    private LayoutInflater inflater;

    public ApInfoAdapter(Context context, ArrayList<StringPair> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);


    }


    /**
     * Caches the two text views of a row so recycled rows skip the view lookup.
     */
    static class ViewHolder {

        @BindView(R.id.textview_key)
        TextView key;
        @BindView(R.id.textview_value)
        TextView value;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means no row is available for reuse, so one is inflated and its holder
        // stored as the tag. Otherwise the holder is read back from that tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_keyvalue, null);
            viewHolder = new ViewHolder(view);//将布局中的对象id存入该对象中，便于获取对象
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        StringPair info = items.get(i);
        // first goes in the key column and second in the value column.
        viewHolder.key.setText(info.first);
        viewHolder.value.setText(info.second);
        return view;
    }


}

/*
 * Binds a list of file entries to list rows, each showing the entry's name, its size text and a
 * check box for its selection flag. The adapter keeps the caller's list by reference, not as a
 * copy, so the owner edits that list and then calls notifyDataSetChanged to redraw.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.GigaMFileOperationApi;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext;
    private ArrayList<GigaMFileOperationApi.FileOperationBean> items;

    public FileListAdapter(ArrayList<GigaMFileOperationApi.FileOperationBean> items, Context context) {
        this.mContext = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an entry's id changes when entries before it are
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Rows are recycled: a new view is inflated and its child views are looked up once, then
        // cached in a ViewHolder stored as the view's tag; a recycled view reuses that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_file, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.item_Name);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.item_size);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_cb);
            // The check box text is drawn white at alpha 240 of 255.
            viewHolder.checkBox.setTextColor(Color.argb(240, 255, 255, 255));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameText.setText(items.get(position).getFileName());
        viewHolder.sizeText.setText(items.get(position).getFileSize());
        // The check state is set from the entry on every bind, so a recycled row never keeps the
        // previous entry's check. Taps are handled by the list's item click listener, not here.
        viewHolder.checkBox.setChecked(items.get(position).iSelect());
        return view;
    }

    public static class ViewHolder {
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;
    }
}

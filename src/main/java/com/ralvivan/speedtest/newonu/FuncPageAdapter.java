/*
 * Grid adapter showing one page of at most 16 FuncInfo tiles. The tiles are copied out of the full
 * list when the adapter is built. Each tile shows an image resource and a name, and its enabled
 * state controls both its look and whether the grid accepts clicks on it.
 */
package com.ralvivan.speedtest.newonu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;

import java.util.ArrayList;
import java.util.List;

public class FuncPageAdapter extends BaseAdapter {
    private static final int PAGE_SIZE=16;
    private List<FuncInfo> items;
    private Context context;

    public FuncPageAdapter(Context context, List<FuncInfo> items, int page){
        this.context=context;
        // The copy is taken once, so later changes to the source list are not seen.
        this.items=new ArrayList<>();
        // Page p covers indices p*16 to p*16+15. For example, page 1 of a 20-item list copies
        // items 16 to 19, and a page past the end comes out empty.
        int start=page*PAGE_SIZE;
        int end=start+PAGE_SIZE;
        for(;start<items.size() && start<end;start++){
            this.items.add(items.get(start));
        }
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
        FuncInfo item=items.get(position);
        ViewHolder holder;
        // Only a fresh row is inflated; a recycled convertView reuses the holder stored in its
        // tag.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.app_item,parent,false);
            holder=new ViewHolder();
            holder.icon=convertView.findViewById(R.id.ivAppIcon);
            holder.label=convertView.findViewById(R.id.tvAppName);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // getSortOrder is used as the drawable resource id.
        holder.icon.setImageResource(item.getSortOrder());
        holder.label.setText(item.getName());
        // A disabled tile is dimmed and takes no clicks.
        convertView.setEnabled(item.isEnabled());
        convertView.setAlpha(item.isEnabled() ? 1f : 0.4f);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Lets the AdapterView itself treat disabled positions as not clickable, alongside the
        // view flag set in getView.
        return items.get(position).isEnabled();
    }


    class ViewHolder{
        ImageView icon;
        TextView label;
    }
}

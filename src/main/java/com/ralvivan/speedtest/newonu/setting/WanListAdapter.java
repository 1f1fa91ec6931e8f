/*
 * Feeds a list view with one row per Wan, showing its name, a localized net-mode label and
 * connection-state text. Each row's delete icon carries its Wan as a view tag and reports it to
 * the WanActionListener given at construction; TR069 rows hide that icon. getCount and getItem
 * read the given list directly, and getItemId is the position.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.OnSingleClickListener;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.ProtocolUtils;

import java.util.List;

class WanListAdapter extends BaseAdapter {



    private List<Wan> wanList = null;
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Receives the Wan whose delete icon was clicked; the constructor passes it through
     * ProtocolUtils.requireNonNull.
     */
    private WanActionListener listener;

    WanListAdapter(Context context, List<Wan> data, WanActionListener wanActionListener) {
        this.wanList = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = ProtocolUtils.requireNonNull(wanActionListener);
    }

    @Override
    public int getCount() {

        return wanList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, but the holder and its findViewById lookups are redone on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_onu_setting_wanshow,parent,false);
        }

        Wan wan = getItem(position);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_name));
        viewHolder.typeView = ((TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_type));
        viewHolder.stateView = ((TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_conn_state));

        viewHolder.deleteView = ((ImageView) convertView.findViewById(R.id.iv_item_onu_setting_wanshow_delete));
        // The tag is reset on each bind, so a recycled icon reports the Wan at its current
        // position, not the one it first showed.
        viewHolder.deleteView.setTag(wan);

        if (wan.getServiceModel()== Wan.ServiceModel.TR069){
            // INVISIBLE rather than GONE keeps the row layout the same with or without the icon.
            // The else branch restores the icon on recycled rows that last showed a TR069 Wan.
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        }

        String wanName = wan.getName();
        Wan.NetModel wanNetModel = wan.getNetModel();
        Wan.WanState wanState = wan.getWanState();
        String wanTypeStr = "unknown";

        String wanStateStr  = "";
        // A null state leaves the state text empty, while a null net model keeps "unknown";
        // Disconnected and Disconneting share one label.
        if (wanState!=null) {
            switch (wanState) {
                case Connected:
                    wanStateStr = context.getString(R.string.id_OnuWanConnState_Connected);
                    break;
                case DisConnected:
                case Disconneting:
                    wanStateStr = context.getString(R.string.id_OnuWanConnState_Unconnect);
                    break;
                case Connecting:
                    wanStateStr = context.getString(R.string.id_OnuWanConnState_Connecting);
                    break;
                default:
                    wanStateStr = "unknown";
                    break;
            }
        }

        if (wanNetModel!=null) {
            switch (wanNetModel) {
                case BRIDGE:
                    wanTypeStr = context.getString(R.string.id_OnuNetMode_Bridge);
                    break;
                case DHCP:
                    wanTypeStr = context.getString(R.string.id_OnuNetMode_DHCP);
                    break;

                case PPPOE:
                    wanTypeStr = context.getString(R.string.id_OnuNetMode_PPPoE);
                    break;

                case STATIC:
                    wanTypeStr = context.getString(R.string.id_OnuNetMode_Static);
                    break;
            }
        }

        viewHolder.nameView.setText(wanName);
        viewHolder.stateView.setText(wanStateStr);
        viewHolder.typeView.setText(wanTypeStr);

        // A new listener is set on each bind; it reads the Wan from the tag at click time.
        viewHolder.deleteView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Wan tag = (Wan) view.getTag();
                listener.onDelete(tag);
            }
        });

        return convertView;
    }

    @Override
    public Wan getItem(int position) {
        return wanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final class ViewHolder {
        TextView nameView;
        TextView typeView;
        TextView stateView;
        ImageView deleteView;
    }

    /**
     * Callback for row actions; deletion is the only one.
     */
    interface WanActionListener{
        void onDelete(Wan wan);
    }
}

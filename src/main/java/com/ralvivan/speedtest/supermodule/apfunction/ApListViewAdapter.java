package com.ralvivan.speedtest.supermodule.apfunction;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.supermodule.bean.RemoteScanApBean;

import java.util.ArrayList;

/**
 * List adapter that draws one row per scanned access point from RemoteScanApBean.DataBean entries,
 * held by reference. getView fills the name, the band and channel, an estimated distance, the
 * rate, the BSSID with its RSSI, a connected marker, and a lock or open signal icon. The connected
 * marker compares each entry with the static ScanApActivity.connectedAp.
 */
public class ApListViewAdapter extends BaseAdapter {


    private ArrayList<RemoteScanApBean.DataBean> beans;


    private static String TAG = "ApListViewAdapter";
    private LayoutInflater inflater;

    public ApListViewAdapter(Context context, ArrayList<RemoteScanApBean.DataBean> beans) {
        this.beans = beans;
        inflater = LayoutInflater.from(context);

    }


    static class ViewHolder {

        @BindView(R.id.ssid)
        TextView wifi_ssid;
        @BindView(R.id.frequency)
        TextView frequency;
        @BindView(R.id.apMac)
        TextView apMac;
        @BindView(R.id.connectState)
        TextView connectState;


        @BindView(R.id.wifi_level)
        ImageView wifi_level;
        @BindView(R.id.distance)
        TextView wifi_distance;
        @BindView(R.id.rate)
        TextView wifi_rate;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }


    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Rows are reused: a new row is inflated only when none is passed in, and its holder is
        // kept in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.wifi_listitem, null);
            viewHolder = new ViewHolder(view);//将布局中的对象id存入该对象中，便于获取对象
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        RemoteScanApBean.DataBean bean = beans.get(i);

        //将ssid在TextView中状态设置为选中
        viewHolder.wifi_ssid.setSelected(true);
        viewHolder.wifi_ssid.setText(bean.getEssid());
        viewHolder.frequency.setText(bean.getFrequency() + "GHz  " + bean.getChannel() + "Ch");
        // Distance is shown as "-" when the BSSID or frequency is empty. Otherwise both RSSI and
        // frequency must parse as numbers, or NumberFormatException is thrown.
        if ("".equals(bean.getBssid()) || "".equals(bean.getFrequency()))
            viewHolder.wifi_distance.setText("-");
        else
            viewHolder.wifi_distance.setText(String.format("%.2f m", estimateDistance(bean.getRssi(), bean.getFrequency())));//根据rssi和频率转化为距离
        viewHolder.wifi_rate.setText(bean.getLinkSpeed());
        viewHolder.apMac.setText(bean.getBssid() + "    " + bean.getRssi());


        // An entry counts as connected only if both its ESSID and BSSID match. Marking it also
        // writes the connected text into the bean itself.
        if (ScanApActivity.connectedAp != null
                && ScanApActivity.connectedAp.getEssid().equals(bean.getEssid())
                && ScanApActivity.connectedAp.getBssid().equals(bean.getBssid())
        ) {
            bean.setConnectState(SpeedTestApplication.getStringRes(R.string.key_connected));
            viewHolder.connectState.setText(SpeedTestApplication.getStringRes(R.string.key_connected));
        } else
            viewHolder.connectState.setText("");


        // RSSI must be an integer string. It is mapped to a level from 0 to 4, which selects the
        // icon's signal-strength state.
        int level = WifiManager.calculateSignalLevel(Integer.parseInt(bean.getRssi()), 5);
        // Any policy string containing WEP, PSK or EAP gets the lock icon; anything else,
        // including an empty string, gets the open icon.
        if (bean.getSecurityPolicy().contains("WEP") || bean.getSecurityPolicy().contains("PSK") || bean.getSecurityPolicy().contains("EAP")) {
            viewHolder.wifi_level.setImageResource(R.drawable.wifi_signal_lock);
        } else {
            viewHolder.wifi_level.setImageResource(R.drawable.wifi_signal_open);
        }
        viewHolder.wifi_level.setImageLevel(level);

        // The comparison is on strings, not numbers. "5.18" sorts after "4" and gives blue, while
        // "2.4" sorts before it and gives black.
        if (bean.getFrequency().compareTo("4") > 0) {
            viewHolder.wifi_ssid.setTextColor(view.getResources().getColorStateList(R.color.mediumblue));
        } else {
            viewHolder.wifi_ssid.setTextColor(view.getResources().getColorStateList(R.color.black));
        }
        return view;
    }

    //根据rssi 和 频率计算得到距离
    public double computeDistance(double rssi, double centerFreMHz) {
        // Inverts the free-space path loss formula. For RSSI -60 at 2400 MHz: 27.55 - 67.60 + 60 =
        // 19.95, divided by 20 is 0.997, and 10 to that power is about 9.94 m.
        double exp = (27.55 - (20 * Math.log10(centerFreMHz)) + Math.abs(rssi)) / 20.0;
        double distance = Math.pow(10.0, exp);
        return distance;
    }

    /**
     * The frequency arrives in GHz and is multiplied by 1000 because computeDistance expects MHz,
     * so "2.4" becomes 2400.
     */
    public double estimateDistance(String level, String centreFre)//传入rssi和中心频率
    {

        return computeDistance(Double.parseDouble(level), Double.parseDouble(centreFre) * 1000.0);
    }


}

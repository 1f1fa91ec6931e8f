package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.i;
import androidx.annotation.w0;

import butterknife.Unbinder;

import com.ralvivan.ViewFinder;
import com.ralvivan.speedtest.R;

/**
 * Binding that fills the holder's seven views and clears them once; a second unbind throws.
 */
public class ApListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ApListViewAdapter.ViewHolder target;

    @w0
    public ApListViewAdapter$ViewHolder_ViewBinding(ApListViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.wifi_ssid = ViewFinder.findViewAsType(source, R.id.ssid, "field 'wifi_ssid'", TextView.class);
        target.frequency = ViewFinder.findViewAsType(source, R.id.frequency, "field 'frequency'", TextView.class);
        target.apMac =  ViewFinder.findViewAsType(source, R.id.apMac, "field 'apMac'", TextView.class);
        target.connectState =   ViewFinder.findViewAsType(source, R.id.connectState, "field 'connectState'", TextView.class);

        target.wifi_level = ViewFinder.findViewAsType(source, R.id.wifi_level, "field 'wifi_level'", ImageView.class);
        target.wifi_distance = ViewFinder.findViewAsType(source, R.id.distance, "field 'wifi_distance'", TextView.class);
        target.wifi_rate = ViewFinder.findViewAsType(source, R.id.rate, "field 'wifi_rate'", TextView.class);
    }

    @Override
    @i
    public void unbind() {
        ApListViewAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wifi_ssid = null;
        target.frequency = null;
        target.apMac = null;
        target.connectState = null;
        target.wifi_level = null;
        target.wifi_distance = null;
        target.wifi_rate = null;
    }
}

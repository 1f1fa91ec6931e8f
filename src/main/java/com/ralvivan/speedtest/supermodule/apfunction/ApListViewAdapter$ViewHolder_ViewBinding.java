/*
 * Connects an ApListViewAdapter row holder to the seven views of a Wi-Fi scan row, namely the
 * SSID, frequency, BSSID, connection state, signal icon, distance and rate. Each lookup is
 * required, so a row layout missing any of these IDs fails when the binding is created instead of
 * later when text is set.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class ApListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ApListViewAdapter.ViewHolder target;

    @UiThread
    public ApListViewAdapter$ViewHolder_ViewBinding(ApListViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.wifi_ssid = Utils.findRequiredViewAsType(source, R.id.ssid, "field 'wifi_ssid'", TextView.class);
        target.frequency = Utils.findRequiredViewAsType(source, R.id.frequency, "field 'frequency'", TextView.class);
        target.apMac =  Utils.findRequiredViewAsType(source, R.id.apMac, "field 'apMac'", TextView.class);
        target.connectState =   Utils.findRequiredViewAsType(source, R.id.connectState, "field 'connectState'", TextView.class);

        target.wifi_level = Utils.findRequiredViewAsType(source, R.id.wifi_level, "field 'wifi_level'", ImageView.class);
        target.wifi_distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'wifi_distance'", TextView.class);
        target.wifi_rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'wifi_rate'", TextView.class);
    }

    /**
     * Clears all seven holder fields so the holder no longer points at the row's views. The target
     * is nulled first, so a second call throws IllegalStateException instead of clearing twice.
     */
    @Override
    @CallSuper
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

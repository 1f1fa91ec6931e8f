package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.i;
import androidx.annotation.w0;

import butterknife.Unbinder;

import com.ralvivan.ViewFinder;
import com.ralvivan.speedtest.R;

/**
 * Binding that fills the holder's views and clears them once; a second unbind throws.
 */
public class ApInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ApInfoAdapter.ViewHolder target;

    @w0
    public ApInfoAdapter$ViewHolder_ViewBinding(ApInfoAdapter.ViewHolder target, View source) {
        this.target = target;

        target.key = ViewFinder.findViewAsType(source, R.id.textview_key, "field 'key'", TextView.class);
        target.value = ViewFinder.findViewAsType(source, R.id.textview_value, "field 'value'", TextView.class);
    }

    @Override
    @i
    public void unbind() {
        ApInfoAdapter.ViewHolder target = this.target;
        // Throws so a double unbind shows up instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.key = null;
        target.value = null;
    }
}

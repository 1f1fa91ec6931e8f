/*
 * Connects an ApInfoAdapter row holder to its views, setting key and value from textview_key and
 * textview_value inside the row. Creation fails if either view is missing.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class ApInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ApInfoAdapter.ViewHolder target;

    @UiThread
    public ApInfoAdapter$ViewHolder_ViewBinding(ApInfoAdapter.ViewHolder target, View source) {
        this.target = target;

        target.key = Utils.findRequiredViewAsType(source, R.id.textview_key, "field 'key'", TextView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.textview_value, "field 'value'", TextView.class);
    }

    /**
     * Clears the holder's view fields once; a second call throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        ApInfoAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.key = null;
        target.value = null;
    }
}

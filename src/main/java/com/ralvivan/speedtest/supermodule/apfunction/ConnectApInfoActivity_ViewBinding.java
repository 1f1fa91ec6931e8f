/*
 * Connects ConnectApInfoActivity's list field to the connectedApInfoListView view. The
 * one-argument constructor searches the activity's window decor view, and unbind clears the field
 * once, throwing if it is called again.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class ConnectApInfoActivity_ViewBinding implements Unbinder {
    private ConnectApInfoActivity target;

    @UiThread
    public ConnectApInfoActivity_ViewBinding(ConnectApInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectApInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.connectedApInfoListView = null;
    }

    @UiThread
    public ConnectApInfoActivity_ViewBinding(ConnectApInfoActivity target, View source) {
        this.target = target;

        target.connectedApInfoListView = Utils.findRequiredViewAsType(source, R.id.connectedApInfoListView, "field 'connectedApInfoListView'", ListView.class);
    }
}

package com.ralvivan.speedtest.supermodule.apfunction;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.i;
import androidx.annotation.w0;

import butterknife.Unbinder;

import com.ralvivan.ViewFinder;
import com.ralvivan.speedtest.R;

/**
 * Binds the list view from the decor view and clears it once; a second unbind throws.
 */
public class ConnectApInfoActivity_ViewBinding implements Unbinder {
    private ConnectApInfoActivity target;

    @w0
    public ConnectApInfoActivity_ViewBinding(ConnectApInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @i
    public void unbind() {
        ConnectApInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.connectedApInfoListView = null;
    }

    @w0
    public ConnectApInfoActivity_ViewBinding(ConnectApInfoActivity target, View source) {
        this.target = target;

        target.connectedApInfoListView = ViewFinder.findViewAsType(source, R.id.connectedApInfoListView, "field 'connectedApInfoListView'", ListView.class);
    }
}

/*
 * Binds the activity's buttonSn field to the R.id.button_sn view, looking it up in the window's
 * decor view by default, and clears the field again on unbind.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class SnSuperApActivity_ViewBinding implements Unbinder {
    private SnSuperApActivity target;

    @UiThread
    public SnSuperApActivity_ViewBinding(SnSuperApActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SnSuperApActivity_ViewBinding(SnSuperApActivity target, View source) {
        this.target = target;

        // Fails with an exception naming the field if the layout has no Button with this id.
        target.buttonSn = Utils.findRequiredViewAsType(source, R.id.button_sn, "field 'buttonSn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SnSuperApActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one clears target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.buttonSn = null;
    }
}

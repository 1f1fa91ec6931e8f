/*
 * Fills LookForActivity's three bound view fields by looking their ids up in the layout, and
 * clears them again on unbind. The one-argument constructor searches the window's decor view, so
 * the content view must already be set, as onCreate does before ButterKnife.bind.
 */
package com.ralvivan.speedtest.lookfor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class LookForActivity_ViewBinding implements Unbinder {
    private LookForActivity target;

    @UiThread
    public LookForActivity_ViewBinding(LookForActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LookForActivity_ViewBinding(LookForActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent or the view has another type, and the message
        // names the field.
        target.btnOpenLF = Utils.findRequiredViewAsType(source, R.id.btnOpenLF, "field 'btnOpenLF'", Button.class);
        target.btnCloseLF = Utils.findRequiredViewAsType(source, R.id.btnCloseLF, "field 'btnCloseLF'", Button.class);
        target.ivLookfor = Utils.findRequiredViewAsType(source, R.id.iv_lookfor, "field 'ivLookfor'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LookForActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnOpenLF = null;
        target.btnCloseLF = null;
        target.ivLookfor = null;
    }
}

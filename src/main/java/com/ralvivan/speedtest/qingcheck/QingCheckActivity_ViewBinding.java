/*
 * Binds the activity's view fields by hand in the ButterKnife Unbinder style: the constructors
 * look up each id under a root view and assign the matching field, and unbind clears them again.
 * ButterKnife.bind on the activity finds this class by its name and calls the one-argument
 * constructor.
 */
package com.ralvivan.speedtest.qingcheck;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class QingCheckActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, where its null value also serves as the already-unbound marker.
     */
    private QingCheckActivity target;

    @UiThread
    public QingCheckActivity_ViewBinding(QingCheckActivity target) {
        // With no root given, the window's decor view is searched, which contains the whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QingCheckActivity_ViewBinding(QingCheckActivity target, View source) {
        this.target = target;
        // Each lookup fails with the quoted field description if the id is missing from source or
        // has another view type. The field imgv_result_offlinen is filled from
        // R.id.imgv_result_offline.
        target.textViewState = Utils.findRequiredViewAsType(source,R.id.textView_state,"field 'textViewState'",TextView.class);
        target.imgv_result_on=Utils.findRequiredViewAsType(source,R.id.imgv_result_on,"field 'imgv_result_on'", ImageView.class);
        target.tv_result_on=Utils.findRequiredViewAsType(source,R.id.tv_result_on,"field 'tv_result_on'", TextView.class);
        target.imgv_result_offlinen=Utils.findRequiredViewAsType(source,R.id.imgv_result_offline,"field 'imgv_result_offlinen'", ImageView.class);
        target.tv_result_offline=Utils.findRequiredViewAsType(source,R.id.tv_result_offline,"field 'tv_result_offline'",TextView.class);
        target.imgv_result_drop=Utils.findRequiredViewAsType(source,R.id.imgv_result_drop,"field 'imgv_result_drop'", ImageView.class);
        target.tv_result_drop=Utils.findRequiredViewAsType(source,R.id.tv_result_drop,"field 'tv_result_drop'",TextView.class);
        target.imgv_result_longlight=Utils.findRequiredViewAsType(source,R.id.imgv_result_longlight,"field 'imgv_result_longlight'", ImageView.class);
        target.tv_result_longlight=Utils.findRequiredViewAsType(source,R.id.tv_result_longlight,"field 'tv_result_longlight'",TextView.class);
        target.imgv_result_uplowlight=Utils.findRequiredViewAsType(source,R.id.imgv_result_uplowlight,"field 'imgv_result_uplowlight'", ImageView.class);
        target.tv_result_uplowlight=Utils.findRequiredViewAsType(source,R.id.tv_result_uplowlight,"field 'tv_result_uplowlight'",TextView.class);
        target.imgv_result_terminalfault=Utils.findRequiredViewAsType(source,R.id.imgv_result_terminalfault,"field 'imgv_result_terminalfault'", ImageView.class);
        target.tv_result_terminalfault=Utils.findRequiredViewAsType(source,R.id.tv_result_terminalfault,"field 'tv_result_terminalfault'",TextView.class);
        target.btn_clicktest=Utils.findRequiredViewAsType(source,R.id.btn_clicktest,"field 'btn_clicktest'",Button.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        QingCheckActivity target = this.target;
        // A second call finds target already null and throws, so unbind may run only once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields, so the binding no longer keeps the activity
        // reachable.
        this.target = null;
        // Each view field goes back to null; touching one after this gives a NullPointerException.
        target.textViewState = null;
        target.imgv_result_on=null;
        target.tv_result_on=null;
        target.imgv_result_offlinen=null;
        target.tv_result_offline=null;
        target.imgv_result_drop=null;
        target.tv_result_drop=null;
        target.imgv_result_longlight=null;
        target.tv_result_longlight=null;
        target.imgv_result_uplowlight=null;
        target.tv_result_uplowlight=null;
        target.imgv_result_terminalfault=null;
        target.tv_result_terminalfault=null;
        target.btn_clicktest=null;
    }
}

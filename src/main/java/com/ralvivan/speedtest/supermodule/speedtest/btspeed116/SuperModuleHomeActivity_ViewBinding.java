/*
 * Fills SuperModuleHomeActivity's two @BindView fields by looking up textView_state and
 * MainActivityGrid in a source view, failing if either is absent or of another type, and nulls
 * them again in unbind.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class SuperModuleHomeActivity_ViewBinding implements Unbinder {
  private SuperModuleHomeActivity target;

  @UiThread
  public SuperModuleHomeActivity_ViewBinding(SuperModuleHomeActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuperModuleHomeActivity_ViewBinding(SuperModuleHomeActivity target, View source) {
    this.target = target;

    target.textViewState = Utils.findRequiredViewAsType(source, R.id.textView_state, "field 'textViewState'", TextView.class);
    target.MainActivityGrid = Utils.findRequiredViewAsType(source, R.id.MainActivityGrid, "field 'MainActivityGrid'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperModuleHomeActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewState = null;
    target.MainActivityGrid = null;
  }
}

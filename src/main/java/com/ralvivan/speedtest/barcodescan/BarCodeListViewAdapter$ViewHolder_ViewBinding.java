/*
 * Binds the two TextViews of a list row to the ViewHolder's fields, and clears them again on
 * unbind. findRequiredViewAsType fails if an id is missing from the row or has another view type.
 */
package com.ralvivan.speedtest.barcodescan;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class BarCodeListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BarCodeListViewAdapter.ViewHolder target;

  @UiThread
  public BarCodeListViewAdapter$ViewHolder_ViewBinding(BarCodeListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.barCodeValue = Utils.findRequiredViewAsType(source, R.id.barCodeValue, "field 'barCodeValue'", TextView.class);
    target.barTime = Utils.findRequiredViewAsType(source, R.id.barTime, "field 'barTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCodeListViewAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null; the holder's
    // fields are nulled so the views can be released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barCodeValue = null;
    target.barTime = null;
  }
}

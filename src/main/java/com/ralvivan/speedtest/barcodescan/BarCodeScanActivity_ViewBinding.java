/*
 * Looks up the activity's scan button and barcode list by id, assigns them to its fields, and
 * clears them on unbind.
 */
package com.ralvivan.speedtest.barcodescan;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class BarCodeScanActivity_ViewBinding implements Unbinder {
  private BarCodeScanActivity target;

  @UiThread
  public BarCodeScanActivity_ViewBinding(BarCodeScanActivity target) {
    // Without a given view, the lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BarCodeScanActivity_ViewBinding(BarCodeScanActivity target, View source) {
    this.target = target;

    target.scanbutton = Utils.findRequiredViewAsType(source, R.id.scanbutton, "field 'scanbutton'", Button.class);
    target.barcodeListView = Utils.findRequiredViewAsType(source, R.id.barcodeListView, "field 'barcodeListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCodeScanActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanbutton = null;
    target.barcodeListView = null;
  }
}

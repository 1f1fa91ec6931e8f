/*
 * Fills TestActivity's btnOpenLF and btnCloseLF from a source view, which defaults to the window's
 * decor view, failing if either is absent or not a Button, and nulls them in unbind.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    target.btnOpenLF = Utils.findRequiredViewAsType(source, R.id.btnOpenLF, "field 'btnOpenLF'", Button.class);
    target.btnCloseLF = Utils.findRequiredViewAsType(source, R.id.btnCloseLF, "field 'btnCloseLF'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOpenLF = null;
    target.btnCloseLF = null;
  }
}

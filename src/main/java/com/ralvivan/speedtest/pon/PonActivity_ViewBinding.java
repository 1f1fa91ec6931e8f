/*
 * Connects PonActivity's annotated fields to views in its layout. The constructor looks up each
 * view by id under a root view and assigns it to the matching field, and unbind sets every field
 * back to null. Binding must happen after setContentView so the ids exist. unbind may run only
 * once, because it clears target first and throws on a second call.
 */
package com.ralvivan.speedtest.pon;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class PonActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind; null marks the bindings as cleared.
   */
  private PonActivity target;

  @UiThread
  public PonActivity_ViewBinding(PonActivity target) {
    // The window's decor view is the search root, so any id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PonActivity_ViewBinding(PonActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that error message.
    target.mWaveLengthTextView = Utils.findRequiredViewAsType(source, R.id.txponlength, "field 'mWaveLengthTextView'", TextView.class);
    target.mdBmTextView = Utils.findRequiredViewAsType(source, R.id.txponvaluedb, "field 'mdBmTextView'", TextView.class);
    target.mWattTextView = Utils.findRequiredViewAsType(source, R.id.txponvalueum, "field 'mWattTextView'", TextView.class);
    target.mWattUnitTextView = Utils.findRequiredViewAsType(source, R.id.labponunitum, "field 'mWattUnitTextView'", TextView.class);
    target.button850 = Utils.findRequiredViewAsType(source, R.id.button850, "field 'button850'", Button.class);
    target.button1300 = Utils.findRequiredViewAsType(source, R.id.button1300, "field 'button1300'", Button.class);
    target.button1310 = Utils.findRequiredViewAsType(source, R.id.button1310, "field 'button1310'", Button.class);
    target.button1490 = Utils.findRequiredViewAsType(source, R.id.button1490, "field 'button1490'", Button.class);
    target.button1550 = Utils.findRequiredViewAsType(source, R.id.button1550, "field 'button1550'", Button.class);
    target.button1577 = Utils.findRequiredViewAsType(source, R.id.button1577, "field 'button1577'", Button.class);
    target.button1270 = Utils.findRequiredViewAsType(source, R.id.button1270, "field 'button1270'", Button.class);
    target.button1625 = Utils.findRequiredViewAsType(source, R.id.button1625, "field 'button1625'", Button.class);
    target.textViewState = Utils.findRequiredViewAsType(source, R.id.textView_state, "field 'textViewState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PonActivity target = this.target;
    // target is copied to a local and the field is cleared before the views are nulled, so a
    // repeated call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaveLengthTextView = null;
    target.mdBmTextView = null;
    target.mWattTextView = null;
    target.mWattUnitTextView = null;
    target.button850 = null;
    target.button1300 = null;
    target.button1310 = null;
    target.button1490 = null;
    target.button1550 = null;
    target.button1577 = null;
    target.button1270 = null;
    target.button1625 = null;
    target.textViewState = null;
  }
}

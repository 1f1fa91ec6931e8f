/*
 * Attaches the views of a BTBlueBallOnuSpeedActivity layout to that activity's fields and detaches
 * them on unbind, using ButterKnife's Unbinder contract with the same ids and field names as the
 * BTBlueBallActivity binding. Construction looks up every view by id in a source view, the decor
 * view unless one is passed, and stores it in the matching field. unbind sets those fields back to
 * null and throws if called twice. A missing or wrongly typed view makes construction fail, so the
 * layout must be in place first.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class BTBlueBallOnuSpeedActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards, which is how a repeated unbind is detected.
   */
  private BTBlueBallOnuSpeedActivity target;

  @UiThread
  public BTBlueBallOnuSpeedActivity_ViewBinding(BTBlueBallOnuSpeedActivity target) {
    // Delegates with the window's decor view, which only contains the layout once the activity's
    // content has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BTBlueBallOnuSpeedActivity_ViewBinding(BTBlueBallOnuSpeedActivity target, View source) {
    this.target = target;

    // The ids textViewSX, textViewXX, textViewDW and textView_state do not match their field
    // names, so both must change together.
    target.textViewLeftTip = Utils.findRequiredViewAsType(source, R.id.textViewSX, "field 'textViewLeftTip'", TextView.class);
    target.textViewRightTip = Utils.findRequiredViewAsType(source, R.id.textViewXX, "field 'textViewRightTip'", TextView.class);
    target.progressTop = Utils.findRequiredViewAsType(source, R.id.progressTop, "field 'progressTop'", ProgressBar.class);
    target.textViewPrompt = Utils.findRequiredViewAsType(source, R.id.textViewPrompt, "field 'textViewPrompt'", TextView.class);
    target.textViewSpeed = Utils.findRequiredViewAsType(source, R.id.textViewSpeed, "field 'textViewSpeed'", TextView.class);
    target.textViewUnit = Utils.findRequiredViewAsType(source, R.id.textViewDW, "field 'textViewUnit'", TextView.class);
    target.textViewState = Utils.findRequiredViewAsType(source, R.id.textView_state, "field 'textViewState'", TextView.class);
    target.layoutState = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'layoutState'", LinearLayout.class);
    // The four numbered steps each bind the same set of views: a progress bar, two images, a text
    // view and the LinearLayout that holds them.
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress1, "field 'progress1'", ProgressBar.class);
    target.imageView11 = Utils.findRequiredViewAsType(source, R.id.imageView11, "field 'imageView11'", ImageView.class);
    target.imageView12 = Utils.findRequiredViewAsType(source, R.id.imageView12, "field 'imageView12'", ImageView.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.step1 = Utils.findRequiredViewAsType(source, R.id.step1, "field 'step1'", LinearLayout.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress2, "field 'progress2'", ProgressBar.class);
    target.imageView21 = Utils.findRequiredViewAsType(source, R.id.imageView21, "field 'imageView21'", ImageView.class);
    target.imageView22 = Utils.findRequiredViewAsType(source, R.id.imageView22, "field 'imageView22'", ImageView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.step2 = Utils.findRequiredViewAsType(source, R.id.step2, "field 'step2'", LinearLayout.class);
    target.progress3 = Utils.findRequiredViewAsType(source, R.id.progress3, "field 'progress3'", ProgressBar.class);
    target.imageView31 = Utils.findRequiredViewAsType(source, R.id.imageView31, "field 'imageView31'", ImageView.class);
    target.imageView32 = Utils.findRequiredViewAsType(source, R.id.imageView32, "field 'imageView32'", ImageView.class);
    target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
    target.step3 = Utils.findRequiredViewAsType(source, R.id.step3, "field 'step3'", LinearLayout.class);
    target.progress4 = Utils.findRequiredViewAsType(source, R.id.progress4, "field 'progress4'", ProgressBar.class);
    target.imageView41 = Utils.findRequiredViewAsType(source, R.id.imageView41, "field 'imageView41'", ImageView.class);
    target.imageView42 = Utils.findRequiredViewAsType(source, R.id.imageView42, "field 'imageView42'", ImageView.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    target.step4 = Utils.findRequiredViewAsType(source, R.id.step4, "field 'step4'", LinearLayout.class);
    // The buttons are only bound here; any click handling is set up elsewhere.
    target.setParamButton = Utils.findRequiredViewAsType(source, R.id.setParamButton, "field 'setParamButton'", Button.class);
    target.startTestButton = Utils.findRequiredViewAsType(source, R.id.startTestButton, "field 'startTestButton'", Button.class);
    target.stopTestButton = Utils.findRequiredViewAsType(source, R.id.stopTestButton, "field 'stopTestButton'", Button.class);
    target.netLayerTestButton = Utils.findRequiredViewAsType(source, R.id.netLayerTestButton, "field 'netLayerTestButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BTBlueBallOnuSpeedActivity target = this.target;
    // Calling unbind again throws instead of passing unnoticed.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference to the activity is dropped first, and the fields are cleared through the local
    // copy.
    this.target = null;

    // This list mirrors the constructor's assignments one for one; adding a bound field needs a
    // matching null here.
    target.textViewLeftTip = null;
    target.textViewRightTip = null;
    target.progressTop = null;
    target.textViewPrompt = null;
    target.textViewSpeed = null;
    target.textViewUnit = null;
    target.textViewState = null;
    target.layoutState = null;
    target.progress1 = null;
    target.imageView11 = null;
    target.imageView12 = null;
    target.textView1 = null;
    target.step1 = null;
    target.progress2 = null;
    target.imageView21 = null;
    target.imageView22 = null;
    target.textView2 = null;
    target.step2 = null;
    target.progress3 = null;
    target.imageView31 = null;
    target.imageView32 = null;
    target.textView3 = null;
    target.step3 = null;
    target.progress4 = null;
    target.imageView41 = null;
    target.imageView42 = null;
    target.textView4 = null;
    target.step4 = null;
    target.setParamButton = null;
    target.startTestButton = null;
    target.stopTestButton = null;
    target.netLayerTestButton = null;
  }
}

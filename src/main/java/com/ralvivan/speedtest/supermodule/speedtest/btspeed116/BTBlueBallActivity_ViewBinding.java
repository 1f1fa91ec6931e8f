/*
 * Binds the views of a BTBlueBallActivity layout to that activity's fields and clears them again
 * on unbind, following ButterKnife's Unbinder contract. The constructor looks up each view by id
 * in a source view, by default the window's decor view, and assigns it to the matching field.
 * unbind nulls the same fields and can succeed only once. Because every lookup is required, the
 * binding has to be created after the activity's views exist.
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

public class BTBlueBallActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as already cleared.
   */
  private BTBlueBallActivity target;

  @UiThread
  public BTBlueBallActivity_ViewBinding(BTBlueBallActivity target) {
    // Searches the whole window, so the activity's content must already be set, or the required
    // lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BTBlueBallActivity_ViewBinding(BTBlueBallActivity target, View source) {
    this.target = target;

    // Several ids differ from their field names: textViewSX here, then textViewXX, textViewDW and
    // textView_state. Renaming either side means keeping this mapping in step.
    target.textViewLeftTip = Utils.findRequiredViewAsType(source, R.id.textViewSX, "field 'textViewLeftTip'", TextView.class);
    target.textViewRightTip = Utils.findRequiredViewAsType(source, R.id.textViewXX, "field 'textViewRightTip'", TextView.class);
    target.progressTop = Utils.findRequiredViewAsType(source, R.id.progressTop, "field 'progressTop'", ProgressBar.class);
    target.textViewPrompt = Utils.findRequiredViewAsType(source, R.id.textViewPrompt, "field 'textViewPrompt'", TextView.class);
    target.textViewSpeed = Utils.findRequiredViewAsType(source, R.id.textViewSpeed, "field 'textViewSpeed'", TextView.class);
    target.textViewUnit = Utils.findRequiredViewAsType(source, R.id.textViewDW, "field 'textViewUnit'", TextView.class);
    target.textViewState = Utils.findRequiredViewAsType(source, R.id.textView_state, "field 'textViewState'", TextView.class);
    target.layoutState = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'layoutState'", LinearLayout.class);
    // Four step groups follow, numbered 1 to 4, each binding a progress bar, two images, a text
    // view and its LinearLayout.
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
    // The four buttons are bound last; no click listeners are attached in this class.
    target.setParamButton = Utils.findRequiredViewAsType(source, R.id.setParamButton, "field 'setParamButton'", Button.class);
    target.startTestButton = Utils.findRequiredViewAsType(source, R.id.startTestButton, "field 'startTestButton'", Button.class);
    target.stopTestButton = Utils.findRequiredViewAsType(source, R.id.stopTestButton, "field 'stopTestButton'", Button.class);
    target.netLayerTestButton = Utils.findRequiredViewAsType(source, R.id.netLayerTestButton, "field 'netLayerTestButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BTBlueBallActivity target = this.target;
    // A second unbind fails at once instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so this binding stops referencing the activity even
    // though the fields are nulled through the local copy.
    this.target = null;

    // Every field set in the constructor is nulled here, so a field added to one list must also be
    // added to the other.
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

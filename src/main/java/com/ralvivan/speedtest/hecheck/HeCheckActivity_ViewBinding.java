/*
 * Fills the four annotated view fields of HeCheckActivity with the views found by id and nulls
 * them again on unbind. The one-argument constructor searches the activity's decor view, and
 * findRequiredViewAsType throws if a view is missing or has another type.
 */
package com.ralvivan.speedtest.hecheck;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.ralvivan.speedtest.R;

public class HeCheckActivity_ViewBinding implements Unbinder {
  private HeCheckActivity target;

  @UiThread
  public HeCheckActivity_ViewBinding(HeCheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeCheckActivity_ViewBinding(HeCheckActivity target, View source) {
    this.target = target;

    target.textViewState = Utils.findRequiredViewAsType(source, R.id.textView_state, "field 'textViewState'", TextView.class);
    target.btn_clicktest = Utils.findRequiredViewAsType(source, R.id.btn_clicktest, "field 'btn_clicktest'", Button.class);
    target.mTvPrompMsg = Utils.findRequiredViewAsType(source, R.id.tvPrompMsg, "field 'mTvPrompMsg'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeCheckActivity target = this.target;
    // unbind may run only once; a second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewState = null;
    target.btn_clicktest = null;
    target.mTvPrompMsg = null;
    target.mRecyclerView = null;
  }
}

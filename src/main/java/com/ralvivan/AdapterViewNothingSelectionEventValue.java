/*
 * Value type for an AdapterView nothing-selected event that carries only the view; the constructor
 * rejects null, and equals, hashCode and toString are all derived from that one view.
 */
package com.ralvivan;

import android.widget.AdapterView;

import androidx.annotation.NonNull;

final class AdapterViewNothingSelectionEventValue extends AdapterViewNothingSelectionEvent {
  private final AdapterView<?> view;

  AdapterViewNothingSelectionEventValue(AdapterView<?> view) {
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
  }

  @NonNull
  @Override public AdapterView<?> view() {
    return view;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AdapterViewNothingSelectionEvent through its view() accessor, not only
    // this class, so equality depends on the view alone.
    if (o instanceof AdapterViewNothingSelectionEvent) {
      AdapterViewNothingSelectionEvent that = (AdapterViewNothingSelectionEvent) o;
      return this.view.equals(that.view());
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= view.hashCode();
    return h;
  }

  @Override public String toString() {
    return "AdapterViewNothingSelectionEvent{"
        + "view=" + view
        + "}";
  }
}

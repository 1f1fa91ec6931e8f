/*
 * Immutable value holding the TextView and the Editable that just changed. Its equals, hashCode
 * and toString are based on both fields.
 */
package com.ralvivan;

import android.text.Editable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class TextViewAfterTextChangeEventValue extends TextViewAfterTextChangeEvent {
  private final TextView view;
  private final Editable editable;

  /**
   * A null view is rejected immediately; a null editable is allowed and handled by equals and
   * hashCode.
   */
  TextViewAfterTextChangeEventValue(TextView view, @Nullable Editable editable) {
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
    this.editable = editable;
  }

  @Override
  @Nullable
  public Editable editable() {
    return editable;
  }

  @Override
  @NonNull
  public TextView view() {
    return view;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TextViewAfterTextChangeEvent and compares through its accessors, so it matches
    // other implementations with equal fields.
    if (o instanceof TextViewAfterTextChangeEvent) {
      TextViewAfterTextChangeEvent that = (TextViewAfterTextChangeEvent) o;
      return (this.view.equals(that.view()))
           && (editable == null ? that.editable() == null : this.editable.equals(that.editable()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in order; a null editable contributes 0, giving ((1 * 1000003) ^
    // view.hashCode()) * 1000003.
    int h = 1;
    h *= 1000003;
    h ^= view.hashCode();
    h *= 1000003;
    h ^= (editable == null) ? 0 : editable.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TextViewAfterTextChangeEvent{"
         + "view=" + view + ", "
         + "editable=" + editable
         + "}";
  }
}

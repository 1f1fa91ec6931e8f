/*
 * An abstract holder of a view and its changed text. Its package-private constructor lets only
 * classes in this package implement it.
 */
package com.ralvivan;

import android.text.Editable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A TextView's text has changed (RxBinding's after-text-change event, whose constructor RxBinding
 * keeps package-private).
 */
public abstract class TextViewAfterTextChangeEvent {

    TextViewAfterTextChangeEvent() {
    }

    /** The view whose text changed. */
    @NonNull
    public abstract TextView view();

    /** The changed text, or null when the view reported none. */
    @Nullable
    public abstract Editable editable();
}

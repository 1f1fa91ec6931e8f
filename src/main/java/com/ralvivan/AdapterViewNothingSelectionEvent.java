/*
 * A value type whose package-private constructor means only classes in this package can create
 * events and supply view().
 */
package com.ralvivan;

import android.widget.AdapterView;

import androidx.annotation.NonNull;

/**
 * An AdapterView reported that nothing is selected (RxBinding's event of that name, whose
 * constructor RxBinding keeps package-private).
 */
public abstract class AdapterViewNothingSelectionEvent {

    AdapterViewNothingSelectionEvent() {
    }

    /** The view whose selection became empty. */
    @NonNull
    public abstract AdapterView<?> view();
}

/*
 * Static factories for Consumers that push each received CharSequence into a TextSwitcher. setText
 * writes to the switcher's next view and shows it, so any in and out animations run, while
 * setCurrentText changes the view already shown.
 */
package com.ralvivan;

import android.widget.TextSwitcher;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.functions.Consumer;

/**
 * Consumers that set the text of a TextSwitcher.
 */
public final class TextSwitcherActions
{
    /**
     * No instances.
     */
    private TextSwitcherActions()
    {
        // Throwing here means that even a reflective call cannot create an instance.
        throw new AssertionError("No instances.");
    }

    @NonNull
    @CheckResult
    public static Consumer<? super CharSequence> setCurrentText(@NonNull final TextSwitcher view)
    {
        // The null check runs when the Consumer is created, not when the first value arrives.
        Preconditions.checkNotNull(view, "view == null");
        return new Consumer<CharSequence>()
        {
            @Override
            public void accept(CharSequence value)
            {
                view.setCurrentText(value);
            }
        };
    }

    @NonNull
    @CheckResult
    public static Consumer<? super CharSequence> setText(@NonNull final TextSwitcher view)
    {
        Preconditions.checkNotNull(view, "view == null");
        return new Consumer<CharSequence>()
        {
            @Override
            public void accept(CharSequence text)
            {
                view.setText(text);
            }
        };
    }
}

/*
 * Passes each click through a debounce keyed by view id, and calls the subclass's onSingleClick
 * only for clicks that get through.
 */
package com.ralvivan.speedtest.utils;

import android.view.View;

/**
 * Click listener that drops repeated clicks: onSingleClick runs only when
 * DeviceUtils.debounceClick lets the click of this view id through.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        if (DeviceUtils.debounceClick(view.getId())) {
            onSingleClick(view);
        }
    }

    public abstract void onSingleClick(View view);
}

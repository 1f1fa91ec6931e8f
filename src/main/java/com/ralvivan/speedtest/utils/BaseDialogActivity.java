/*
 * Gives every box and module screen a context and an activity reference to itself, plus two
 * DialogHelpers, all set in onCreate; onDestroy closes both helpers' dialogs. Subclasses must call
 * super.onCreate before using these fields, as NetLayerTestActivity and NetLayerResultActivity do.
 */
package com.ralvivan.speedtest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the box and module screens: an Rx activity, so bindToLifecycle and bindUntilEvent of the
 * Bluetooth views come from RxAppCompatActivity, with two prompt helpers of its own.
 */
public abstract class BaseDialogActivity extends RxAppCompatActivity {
    /**
     * This activity; set in onCreate before the subclass's own onCreate code runs.
     */
    protected Context context;
    /**
     * The same object as context, typed as Activity for calls that need one.
     */
    protected Activity activity;
    /**
     * Two independent helpers, so a screen can keep two prompts with their own callbacks and
     * prompt types; both are created in onCreate.
     */
    protected DialogHelper dialogHelper;
    protected DialogHelper secondDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        dialogHelper = new DialogHelper(this, this);
        secondDialogHelper = new DialogHelper(this, this);
    }

    /**
     * Closes whatever the helpers still show, so no dialog outlives the screen.
     */
    @Override
    protected void onDestroy() {
        dialogHelper.dismissPrompt();
        secondDialogHelper.dismissPrompt();
        // onDestroy runs on the UI thread, so the helpers close their dialogs at once, before
        // super.onDestroy.
        super.onDestroy();
    }
}

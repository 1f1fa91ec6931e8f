/*
 * Binds BlueToothView to the launcher's presenter type and to ActivityEvent lifecycle events, and
 * adds the two calls through which the update check reaches the screen.
 */
package com.ralvivan.speedtest.functionselect.contract;

import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.functionselect.FunctionSelectContract;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * The launcher screen as the update check sees it: a box screen that shows update messages and
 * hints.
 */
public interface FunctionSelectView extends BlueToothView<FunctionSelectContract.FunctionSelectActions, ActivityEvent> {

    /**
     * @param ok      whether the step succeeded
     * @param message the text to show
     */
    void showUpdateMessage(boolean ok, String message);

    /**
     * The launcher shows the hint in a dialog with a continue button and does not use type.
     */
    void showHint(String hint, int type);
}

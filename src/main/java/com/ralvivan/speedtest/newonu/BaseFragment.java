/*
 * Fragment base that forwards alert and progress-dialog calls to its hosting BaseActivity, which
 * is captured in onActivityCreated. Calls made before that point find the activity field still
 * null. onEnter and onExit are empty hooks for subclasses.
 */
package com.ralvivan.speedtest.newonu;

import android.os.Bundle;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {
    protected BaseActivity activity = null;

    public void onEnter() {

    }

    public void onExit() {

    }

    /**
     * Hides any progress dialog before the alert appears.
     */
    public void showAlertDialog(String errorMessage, boolean isFinish, boolean showResetButton) {
        activity.hideProgressDialog();
        activity.showAlertDialog(errorMessage, isFinish, showResetButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must extend BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }


    public void showProgressDialog(int stringRes){
        activity.showProgressDialog(getString(stringRes));
    }
    public void hideProgressDialog(){
        activity.hideProgressDialog();
    }
    public void showToast(String text){
        activity.showProgressDialog(text);
    }
}

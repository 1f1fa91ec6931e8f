/*
 * Base activity that tells LifecycleHelper about each pause and resume, passing the base context
 * and calling it before the superclass handler runs.
 */
package com.ralvivan.speedtest.supermodule;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.LifecycleHelper;

public class AppRootActivity extends AppCompatActivity {

    @Override
    protected void onPause() {
        LifecycleHelper.pause(AppRootActivity.this.getBaseContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        LifecycleHelper.resume(AppRootActivity.this.getBaseContext());
        super.onResume();
    }
}

/*
 * The presenter side of the update check: the screen drives it with checkUpdate and cancelUpdate
 * and forwards its own pause and resume.
 */
package com.ralvivan;

/**
 * The launcher's update check: app and module firmware.
 */
public interface UpdateContract {
    interface Presenter {
        void checkUpdate();

        void cancelUpdate();

        void onPause();

        /**
         * Goes on with the module's firmware update once the phone is on the module's AP.
         */
        void onResume();
    }
}

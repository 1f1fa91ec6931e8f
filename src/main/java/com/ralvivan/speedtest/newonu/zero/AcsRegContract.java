/*
 * Defines the contract between the ACS registration screen and its presenter. The view triggers
 * the Presenter's staged steps, and the presenter reports config, LOID data, registration progress
 * and errors back through View2.
 */
package com.ralvivan.speedtest.newonu.zero;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.newonu.LoadingView;
import com.ralvivan.speedtest.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.io.IOException;

class AcsRegContract {

    interface Presenter extends Startable {
        void loadAdvancedConfig() throws IOException, InterruptedException;

        void stopRegStatus();

        void checkLoidAuth() ;

        /**
         * AcsRegPresenter accepts a null advanced pair, and then it applies only the basic
         * registration config.
         */
        void configureAcsReg(LoidAuthInfo loidAuthInfo, AcsRegPresenter.ConfigPair advanced) ;

        void checkOpticalPower() ;

        void loadLoidInfo() ;

        void pollRegStatus();

        void registerAcs(LoidAuthInfo loidAuthInfo) ;

        void waitForWanConnected() ;
    }

    /**
     * Through LoadingView, the view provides the progress dialog, setPresenter and the
     * ActivityEvent lifecycle binding that the presenter's streams use.
     */
    interface View2 extends LoadingView<Presenter, ActivityEvent>{

        void showRegisterProcess(AcsRegStatus.RegisterProcess process);

        void showAuthInfo(LoidAuthInfo loidAuthInfo);

        void showAdvancedConfig(AcsRegPresenter.ConfigPair configPair);

        void showLoidAuthStatus(LoidAuthStatus status);

        void showError(String s);

        void showLoidInfo(LoidAuthInfo info);
    }
}

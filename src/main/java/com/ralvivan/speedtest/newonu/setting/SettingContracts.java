/*
 * Groups the view and presenter interfaces for the setting screens: VoIP, WAN list, WAN edit,
 * authentication and configuration. Each view extends LoadingView, typed with its presenter and
 * with the lifecycle event type its streams bind to through bindUntilEvent. Each presenter extends
 * Startable. WanEditPresenterImpl and WanTabPresenterImpl pass themselves to view.setPresenter in
 * their constructors. AuthConfig holds one set of auth, WAN, TR-069, ITMS and area values
 * together.
 */
package com.ralvivan.speedtest.newonu.setting;

import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ralvivan.speedtest.newonu.LoadingView;
import com.ralvivan.speedtest.newonu.Startable;

import java.util.List;

/**
 * Contracts of Setting
 */
final class SettingContracts {

    interface VoipView extends LoadingView<VoipPresenter, FragmentEvent> {
        void showVoip(final VoIP voIP);
    }

    interface VoipPresenter extends Startable {
        void saveVoip(final VoIP voIP);

        void refresh();
    }

    /**
     * WanTabPresenterImpl binds every stream to FragmentEvent.PAUSE through this view, so pausing
     * the fragment ends loading and polling.
     */
    interface WanTabView extends LoadingView<WanTabPresenter, FragmentEvent> {
        void showWans(List<Wan> wans);

        void showSimulationMode(SimulationMode simulationMode);
    }

    interface WanTabPresenter extends Startable {

        void deleteWan(Wan wan);

        void setSimulationMode(SimulationMode simulationMode);
    }

    /**
     * Bound to ActivityEvent, not FragmentEvent, which matches the DESTROY binding in
     * WanEditPresenterImpl.
     */
    interface WanEditView extends LoadingView<WanEditPresenter, ActivityEvent> {

        Wan getWan();

        void setWan(Wan obj);

    }

    interface WanEditPresenter extends Startable {

        void createWan(Wan wan);

        void modifyWan(Wan wan);

    }

    /**
     * In AuthSettingFragment the three get*AuthInfo methods and getPassword show an alert and
     * return null on invalid input, so callers must expect null.
     */
    interface AuthSettingView extends LoadingView<AuthSettingPresenter, FragmentEvent> {

        LoidAuthInfo getLoidAuthInfo();

        EponAuthInfo getEponAuthInfo();

        GponAuthInfo getGponAuthInfo();

        void showPonType(PonType ponType);

        void fillLoid(LoidAuthInfo obj);

        void setPassword(String obj);

        void showEponAuthInfo(EponAuthInfo obj);

        void showGponAuthInfo(GponAuthInfo obj);

        String getPassword();
    }

    /**
     * The submit methods receive whatever the view's getters returned; reset takes no input.
     */
    interface AuthSettingPresenter extends Startable {

        void reset();

        void onPasswordSubmit(String obj);

        void onGponSubmit(GponAuthInfo obj);

        void onLoidSubmit(LoidAuthInfo obj);

        void setEponAuthInfo(EponAuthInfo obj);

    }

    interface ConfigView extends LoadingView<ConfigPresenter, ActivityEvent> {

        void showAuthConfig(AuthConfig obj);

        AuthConfig getAuthConfig();

    }

    interface ConfigPresenter extends Startable {

        Wan getWanByArea(AreaCodeInfo obj);

        Tr069Config getTr069Config(AreaCodeInfo obj);

        void reload();
    }

    /**
     * Fields are package-private and have no constructor, so each starts null until a caller
     * assigns it.
     */
    static class AuthConfig {
        EponAuthInfo eponAuthInfo;
        GponAuthInfo gponAuthInfo;
        LoidAuthInfo loidAuthInfo;
        Wan wan;
        Tr069Config tr069Config;
        ItmsAuthInfo itmsAuthInfo;
        AreaCodeInfo areaCodeInfo;

    }
}

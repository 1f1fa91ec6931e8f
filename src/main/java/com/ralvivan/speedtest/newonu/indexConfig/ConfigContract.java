/*
 * Groups the view and presenter interfaces of the factory configuration screen, together with the
 * ConfigData holder passed between them. The view shows and returns ConfigData, while the
 * presenter loads defaults, builds TR-069 and WAN settings from an area code, and applies
 * everything.
 */
package com.ralvivan.speedtest.newonu.indexConfig;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.newonu.LoadingView;
import com.ralvivan.speedtest.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

final class ConfigContract {

    interface ConfigView extends LoadingView<ConfigPresenter, ActivityEvent> {
        void showConfigData(ConfigData data);

        ConfigData collectConfigData();
    }

    interface ConfigPresenter extends Startable {
        Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo);

        Wan getWan(AreaCodeInfo arg);

        void applyConfig();
    }

    /**
     * Mutable holder with package-level fields; initData fills every field except wan, and
     * applyConfig rebuilds the TR-069 config and WAN from the area code instead of reading them
     * here.
     */
    static class ConfigData {
        AreaCodeInfo areaCodeInfo;
        LoidAuthInfo loidAuthInfo;
        GponAuthInfo gponAuthInfo;
        EponAuthInfo eponAuthInfo;
        ItmsAuthInfo itmsAuthInfo;
        Tr069Config tr069Config;
        Wan wan;
    }
}

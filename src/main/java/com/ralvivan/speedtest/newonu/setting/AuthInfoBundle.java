/*
 * Holds one snapshot of ONU authentication data: the EPON, GPON and LOID info and the auth
 * password. It is filled by the presenter's zip combiner and read back in its onNext.
 */
package com.ralvivan.speedtest.newonu.setting;

import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

class AuthInfoBundle {

    final AuthSettingPresenter presenter;
    EponAuthInfo eponInfo;
    GponAuthInfo gponInfo;
    LoidAuthInfo loidInfo;
    String password;

    AuthInfoBundle(AuthSettingPresenter presenter) {
        this.presenter = presenter;
    }
}

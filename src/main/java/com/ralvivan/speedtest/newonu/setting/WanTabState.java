/*
 * Carries one zipped pair, simulation mode and WAN list, from WanTabPresenterImpl.loadData to its
 * observer, with the creating presenter.
 */
package com.ralvivan.speedtest.newonu.setting;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.List;

class WanTabState{
    List<Wan> wans;
    OnuConst.SimulationMode simulationMode;

    final WanTabPresenterImpl presenter;

    WanTabState(WanTabPresenterImpl presenter) {
        this.presenter = presenter;
    }
}

/*
 * Lists an ONU's WAN entries and lets the user add, edit or delete them and switch the LAN
 * simulation mode. wanList is shared with the WanListAdapter and refilled in place by showWans.
 * Tapping a row or the add button opens WanDetailActivity with the whole list. Deletes are
 * confirmed in a dialog before being passed to the presenter. The mode spinner both shows and sets
 * the simulation mode, and ignoreNextSelection keeps programmatic selections from being sent back.
 * The presenter starts on resume only when this is the current fragment and stops on pause.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ralvivan.speedtest.utils.DialogHelper;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.BaseFragment;
import com.ralvivan.speedtest.utils.OnSingleClickListener;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import java.util.List;

/**
 * Page shows ONU WAN settings.
 *
 * @see SettingContracts.WanTabView
 */
public class WanSettingFragment extends BaseFragment implements SettingContracts.WanTabView {
    private static final String TAG = WanSettingFragment.class.getName();
    /**
     * Request code for WanDetailActivity. onActivityResult only calls super and does not read the
     * result.
     */
    private static final int REQUEST_WAN_DETAIL = 17;
    private SettingContracts.WanTabPresenter wanPresenter;
    /**
     * Created in onCreateView and handed to the adapter. It must be refilled in place and never
     * replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<Wan> wanList = null;
    private WanListAdapter wanAdapter = null;
    private Spinner lanModeSpinner = null;
    /**
     * Starts true so the first selection callback is skipped. That callback fires when the spinner
     * is laid out or set programmatically, not by the user; showSimulationMode sets it again when
     * it moves the selection.
     */
    private boolean ignoreNextSelection = true;

    private void onAddWanClick() {
        // With five or more entries no detail page opens; only an acknowledgement dialog appears,
        // and its button does nothing beyond closing it.
        if (wanList.size() >= 5) {
            //超出wan个数
            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.idSetting))
                    .setMessage(getString(R.string.id_OnuWanCountMax4))
                    .setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
            return;
        }
        Intent intent = new Intent(getActivity(), WanDetailActivity.class);
        // Adding sends false and no position, while openWanDetail sends true together with the row
        // position.
        intent.putExtra("key_alert_wan", false);
        intent.putParcelableArrayListExtra("key_wan_instances", wanList);
        startActivityForResult(intent, REQUEST_WAN_DETAIL);
    }

    private void openWanDetail(int num) {
        final int size = wanList.size();
        // Positions outside the list, such as a stale tap after the list shrank, are ignored.
        if (num < 0 || num >= size) {
            return;
        }
        final Intent intent = new Intent();
        intent.setClass(getActivity(), WanDetailActivity.class);
        intent.putExtra("key_alert_wan", true);
        intent.putParcelableArrayListExtra("key_wan_instances", wanList);
        intent.putExtra("key_wan_instance_pos", num);
        startActivityForResult(intent, REQUEST_WAN_DETAIL);
    }

    @Override
    public void onEnter() {
        // This returns early if no presenter has been set yet, but onExit calls stop without that
        // check.
        if (wanPresenter == null) {
            return;
        }
        wanPresenter.start();
    }

    @Override
    public void onExit() {
        wanPresenter.stop();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: TabOnuSettingWan");
        // Stops the presenter before the fragment is paused, which is the same step onExit
        // performs on a tab switch.
        onExit();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumed first: the loads are bound until PAUSE, which the lifecycle would still hold.
        super.onResume();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            if (baseActivity.currentFragment != null) {
                if (baseActivity.currentFragment instanceof WanSettingFragment)
                    onEnter();
            }
        }
    }

    @Override
    public void showWans(List<Wan> wans) {
        // A null list leaves the current rows unchanged. Otherwise clear and addAll keep the
        // adapter's list instance, so notifyDataSetChanged is enough to redraw.
        if (wans != null) {
            wanList.clear();
            wanList.addAll(wans);
            wanAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built with this view before super.onCreate; the fragment keeps it only
        // through setPresenter.
        new WanTabPresenterImpl(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * 确认是否删除Wan
     */
    private void confirmDeleteWan(Wan wan) {
        // The dialog's confirm callback passes this wan to deleteWan, and the cancel callback does
        // nothing.
        final Wan finalWan = wan;
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            DialogHelper.createConfirmDialog(activity
                    , R.string.key_on_del_onu_wan_confirm
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wanPresenter.deleteWan(finalWan);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wanView = inflater.inflate(R.layout.frag_onusetting_net, container, false);

        ListView lv = (ListView) wanView.findViewById(R.id.lv_onu_wanshow);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is marked as selected before its detail page opens.
                adapterView.setSelection(i);
                openWanDetail(i);
            }
        });

        Button btnNew = (Button) wanView.findViewById(R.id.btn_wan_new);
        // OnSingleClickListener is used for the add button, and it dispatches on the view id.
        btnNew.setOnClickListener(addClickListener);

        lanModeSpinner = (Spinner) wanView.findViewById(R.id.spin_onu_setting_wanshow_lanmode);
        lanModeSpinner.setOnItemSelectedListener(new SimulationModeListener());
        wanList = new ArrayList<>();
        wanAdapter = new WanListAdapter(getActivity(), wanList, new WanListAdapter.WanActionListener() {
            @Override
            public void onDelete(Wan wan) {
                confirmDeleteWan(wan);
            }
        });
        lv.setAdapter(wanAdapter);
        return wanView;
    }

    @Override
    public void setPresenter(SettingContracts.WanTabPresenter presenter) {
        this.wanPresenter = presenter;
    }

    @Override
    public void showSimulationMode(OnuConst.SimulationMode mode) {
        switch (mode) {

            case UNKNOWN:
            case NONE:
            case INTERNET:
                // setSelection to the position already selected fires no callback. The flag is
                // raised only when the position really changes. For example, if the spinner is at
                // 1 and the mode is IPTV, the flag becomes true and setSelection(2) fires a
                // callback, which is then swallowed. If the spinner is already at 2, the flag
                // becomes false, so the next choice by the user goes through.
                ignoreNextSelection = lanModeSpinner.getSelectedItemPosition() != 1;
                lanModeSpinner.setSelection(1);//1 为上网模式
                break;
            case IPTV:
                ignoreNextSelection = lanModeSpinner.getSelectedItemPosition() != 2;
                lanModeSpinner.setSelection(2);//2 为IPTV模式
                break;
            default:
                break;
        }
    }

    private class SimulationModeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (ignoreNextSelection) {
                ignoreNextSelection = false;
                return;
            }
            // Position 2 maps to IPTV, and every other position, including 0, maps to INTERNET.
            switch (position) {
                case 2: //iptv
                    wanPresenter.setSimulationMode(OnuConst.SimulationMode.IPTV);
                    break;
                default: //int
                    wanPresenter.setSimulationMode(OnuConst.SimulationMode.INTERNET);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(TAG, "onNothingSelected");
        }
    }

    private OnSingleClickListener addClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_wan_new:
                    onAddWanClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super; the result code and data are not used here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

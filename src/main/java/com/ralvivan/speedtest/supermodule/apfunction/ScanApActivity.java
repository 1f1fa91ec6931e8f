/*
 * Runs the module's Wi-Fi setup screen. A scan fills the AP list, tapping an AP asks for its
 * password and starts a join, and the info button opens ConnectApInfoActivity. Each request runs
 * its SuperModuleNetSetOpenApi call on a new thread with one shared callback, which moves every
 * report to the UI thread and handles it in onReport. onReport always closes the progress dialog
 * and refreshes the list, whatever the code.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.DialogHelper2;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.supermodule.bean.RemoteScanApBean;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.JsonUtils;

import java.util.ArrayList;

/**
 * The module's Wi-Fi setup: lists the APs the module scans (0xb1 reports), joins the one picked
 * with the password given (answered 0x72 joined or 0x73 refused with the module's reason) and
 * opens the joined AP's details. The flags below are shared with the other super-module screens.
 */
public class ScanApActivity extends AppCompatActivity {
    /**
     * Whether the module is on a remote AP, and which one.
     */
    public static boolean isApConnected = false;
    public static RemoteScanApBean.DataBean connectedAp;

    /**
     * Backing list of the adapter. scan clears it and each 0xb1 report appends to it, so several
     * reports from one scan add up.
     */
    private final ArrayList<RemoteScanApBean.DataBean> aps = new ArrayList<>();
    private ApListViewAdapter adapter;
    private TextView stateText;
    /**
     * The AP of the last join request; onReport copies it into connectedAp when the module answers
     * 0x72.
     */
    private RemoteScanApBean.DataBean joining;

    /**
     * Called on the thread that runs the api call, so it only posts the report to the UI thread;
     * the parameters are final so the Runnable can capture them.
     */
    private final SuperModuleNetSetOpenApi.NetResultInfoUiCallback netCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(final int stateCode, final String info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onReport(stateCode, info);
                }
            });
        }
    };

    /**
     * Handles one report on the UI thread. For example, a scan answered by two 0xb1 reports of 3
     * and 2 APs ends with the found text showing 5.
     */
    private void onReport(int stateCode, String info) {
        DialogHelper2.dismissProgress();
        switch (stateCode) {
            case 0xb1:
                RemoteScanApBean found = JsonUtils.fromJson(info, RemoteScanApBean.class);
                // A report that does not parse, or that has no list, adds nothing, but the count
                // text is still updated.
                if (found != null && found.getDataList() != null) {
                    aps.addAll(found.getDataList());
                }
                stateText.setText(getString(R.string.key_ap_found, aps.size()));
                break;
            case 0x72:
                isApConnected = true;
                // join sets joining before its request starts, so this is the AP that was asked
                // for.
                connectedAp = joining;
                stateText.setText(getString(R.string.key_ap_joined, joining.getEssid()));
                break;
            case 0x73:
                // A refusal clears the flag; info holds the module's reason and is shown both in
                // the state line and in a toast.
                isApConnected = false;
                stateText.setText(info);
                Toast.makeText(this, info, Toast.LENGTH_LONG).show();
                break;
            // Every code not matched above is handled the same way.
            default:
                // 225 and 0xe1: the module did not answer
                stateText.setText(R.string.dmm_OutTimeNoReturn);
                break;
        }
        // Runs for every code, although only 0xb1 changes aps.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ap);
        setTitle(R.string.key_wifinetset);
        stateText = findViewById(R.id.textView_apState);
        ListView list = findViewById(R.id.listView_ap);
        adapter = new ApListViewAdapter(this, aps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into aps, the adapter's list.
                askPassword(aps.get(position));
            }
        });
        findViewById(R.id.button_scanAp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        findViewById(R.id.button_apInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanApActivity.this, ConnectApInfoActivity.class));
            }
        });
        // A scan starts as soon as the screen opens.
        scan();
    }

    private void scan() {
        // Old results are cleared before the request, so the list shows only what later reports
        // add.
        aps.clear();
        adapter.notifyDataSetChanged();
        DialogHelper2.showProgress(this, getString(R.string.key_ap_scanning), null);
        // The api call runs on its own thread, not the UI thread; its reports come back through
        // netCallback.
        new Thread() {
            @Override
            public void run() {
                SuperModuleNetSetOpenApi.scanRemoteApInfo(netCallback);
            }
        }.start();
    }

    private void askPassword(final RemoteScanApBean.DataBean ap) {
        // The cast requires the root of dialog_ap_password to be an EditText.
        final EditText password = (EditText) getLayoutInflater().inflate(R.layout.dialog_ap_password, null);
        new AlertDialog.Builder(this)
                .setTitle(ap.getEssid())
                .setView(password)
                .setNegativeButton(R.string.key_canncel_exit, null)
                .setPositiveButton(R.string.key_ap_join, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The password text is read when the button is pressed, not when the
                        // dialog opens.
                        join(ap, password.getText().toString());
                    }
                })
                .show();
    }

    private void join(RemoteScanApBean.DataBean ap, String password) {
        // The shared flags are cleared before the request, so no AP counts as connected while the
        // join is pending; onReport sets them again on 0x72.
        joining = ap;
        isApConnected = false;
        connectedAp = null;
        final SuperModuleNetSetOpenApi.BaseNetconfigurate config =
                SuperModuleNetSetOpenApi.getParamToAp(ap.getEssid(), password, ap.getSecurityPolicy(), null, null, null);
        DialogHelper2.showProgress(this, getString(R.string.key_connectingnet), null);
        new Thread() {
            @Override
            public void run() {
                SuperModuleNetSetOpenApi.setNetWork(config, netCallback);
            }
        }.start();
    }
}

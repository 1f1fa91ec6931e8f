/*
 * Hosts the ONU settings and status screens as action-bar tabs and intercepts hardware keys.
 * onCreate adds the authentication and WAN tabs, an optional VoIP tab and three status tabs, each
 * driven by a FragmentTabListener. onKeyDown makes Back require a second press within two seconds
 * before finishing. It also collects digit keys in keyBuffer so that a digit sequence ended by the
 * pound key can open ManufactureSettingActivity or ConfigActivity, while the star key clears the
 * buffer.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ralvivan.DeviceSession;
import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.indexConfig.ConfigActivity;
import com.ralvivan.speedtest.newonu.status.LlidStatusFragment;
import com.ralvivan.speedtest.newonu.status.OnuLinkStatusFragment;
import com.ralvivan.speedtest.newonu.status.OnuLinkStatusPlainFragment;
import com.ralvivan.support.openapi.onu.OnuConst;

public final class SettingActivity extends BaseActivity {

    private static final String TAG = SettingActivity.class.getName();

    /**
     * Digit prefixes compared against keyBuffer when pound is pressed.
     */
    private static final String MANUFACTURE_CODE = "736837";
    private static final String ENGINEER_CODE = "33284";

    private static final String DEFAULT_CODE = "0000";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_onu_setting);

        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        // Without an action bar the layout is shown with no tabs at all.
        if (actionBar == null) return;
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.Tab tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Auth));
        tab.setTabListener(new FragmentTabListener(new AuthSettingFragment()));
        actionBar.addTab(tab);


        tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Net));
        tab.setTabListener(new FragmentTabListener(new WanSettingFragment()));
        actionBar.addTab(tab);


        // The VoIP tab is added only for TypeC devices, so the status tabs' positions depend on
        // the ONU type.
        if (DeviceSession.getInstance().getOnuType() == OnuConst.OnuType.TypeC) {
            tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuSetting_Voip));
            tab.setTabListener(new FragmentTabListener(new VoipSettingFragment()));
            actionBar.addTab(tab);
        }

        // The status pages: link, LLID and WAN statistics.
        tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuStatus_Link));
        tab.setTabListener(new FragmentTabListener(new OnuLinkStatusFragment()));
        actionBar.addTab(tab);
        tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuStatus_Llid));
        tab.setTabListener(new FragmentTabListener(new LlidStatusFragment()));
        actionBar.addTab(tab);
        tab = actionBar.newTab().setText(getString(R.string.id_TabTitle_OnuStatus_Wan));
        tab.setTabListener(new FragmentTabListener(new OnuLinkStatusPlainFragment()));
        actionBar.addTab(tab);
    }

    /**
     * Digits typed since the last reset; star, a matched pound or overflow clears it.
     */
    private String keyBuffer = "";

    /**
     * Starting at 0 means the first Back press always shows the toast, since the current epoch
     * time is far beyond 2000 ms.
     */
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The check runs before a digit is appended, so the buffer can reach 21 characters. For
        // example, at length 20 a digit makes it 21, and the next key clears it before appending,
        // leaving length 1.
        if (keyBuffer.length() > 20)
            keyBuffer = "";

        Logger.log(TAG, "magic word:" + keyBuffer);

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a first press shows the toast and records the time, and a second press
            // 1500 ms later finishes the activity. A second press after 2500 ms only shows the
            // toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                //show "Press again to exit"
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                //finish
                finish();
            }
            // Consuming Back here keeps the superclass from handling it as well.
            return true;
        }


        if (keyCode == KeyEvent.KEYCODE_STAR && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyBuffer = "";
        } else if (keyCode == KeyEvent.KEYCODE_POUND && event.getAction() == KeyEvent.ACTION_DOWN) {
            // startsWith lets extra digits after a code still match, and the first matching prefix
            // wins. A pound press that matches no code leaves the buffer as it is.
            if (keyBuffer.startsWith(MANUFACTURE_CODE)) {
                Intent manufactureSetting = new Intent(this, ManufactureSettingActivity.class);
                startActivity(manufactureSetting);
                keyBuffer = "";
            } else if (keyBuffer.startsWith(ENGINEER_CODE)) {
                keyBuffer = "";
            } else if (keyBuffer.startsWith(DEFAULT_CODE)) {
                Intent i = new Intent(this, ConfigActivity.class);
                startActivity(i);
                keyBuffer = "";
            }
        }
        // Digits are appended after the star and pound checks, and those two keys are never
        // stored, so a pound press only sees digits typed before it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                keyBuffer += "0";
                break;
            case KeyEvent.KEYCODE_1:
                keyBuffer += "1";
                break;
            case KeyEvent.KEYCODE_2:
                keyBuffer += "2";
                break;
            case KeyEvent.KEYCODE_3:
                keyBuffer += "3";
                break;
            case KeyEvent.KEYCODE_4:
                keyBuffer += "4";
                break;
            case KeyEvent.KEYCODE_5:
                keyBuffer += "5";
                break;
            case KeyEvent.KEYCODE_6:
                keyBuffer += "6";
                break;
            case KeyEvent.KEYCODE_7:
                keyBuffer += "7";
                break;
            case KeyEvent.KEYCODE_8:
                keyBuffer += "8";
                break;
            case KeyEvent.KEYCODE_9:
                keyBuffer += "9";
                break;
        }
        // Every key except Back also reaches the superclass, digits included.
        return super.onKeyDown(keyCode, event);
    }
}

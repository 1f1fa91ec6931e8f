/*
 * Picks and builds a settings dialog by region. showSettingsPopup reads the stored region
 * preference and hands it to RegionConfig.updateRegion. It then switches on
 * RegionConfig.regionCode to construct one dialog class, stores it in the static instance field
 * and logs which one was chosen. Because each dialog is assigned to instance, every dialog class
 * used here must be a SettingsPopupManager subtype; the caller's Callback goes to each
 * constructor.
 */
package com.ralvivan;

import android.content.Context;
import android.util.Log;

import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtest.supermodule.speedtest.popsetwindow.shanghai.SpeedTestSetDialog;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONObject;

public class SettingsPopupManager {
    /**
     * Replaced on every showSettingsPopup call, so it holds the most recently built dialog; before
     * any call it is a plain SettingsPopupManager.
     */
    public static SettingsPopupManager instance = new SettingsPopupManager();


    public static final int LEVEL_HIGH = 5;
    public static final int DEFAULT_LIMIT = 20;


    private static String TAG = "BasePopSetDialog";
    public static String region = "";

    public static void showSettingsPopup(Context context, int setting_type, Callback
            callback) {

        // When no region is stored, "999999" is passed; the switch reads regionCode, not this
        // string.
        RegionConfig.updateRegion(context, DeviceUtils.getStringPref(context,"region", "999999"));
        switch (RegionConfig.regionCode) {
            case 310000://上海
                instance = new SpeedTestSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了上海设置界面");
                break;
            case 330000:
            case 350000:
            case 500000:
            case 410000:
            case 140000:
                instance = new PopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了示例厂商设置界面");
                break;
            case 4300001://纯网络设置界面
            case 2200001:
            case 440000:
            case 3200001:
                instance = new HunanPopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了纯网络设置界面");
                break;
            case 510000://四川网络设置界面
                instance = new NetworkSettingDialog(context,setting_type,callback);
                Log.v(TAG, "弹出了四川置界面");
                break;
            // Both 430000 and 4300001 lead to HunanPopSetDialog, the latter through the group
            // above.
            case 430000://湖南网络设置界面
                instance = new HunanPopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了湖南置界面");
                break;

            case 1200001: //天津
                instance = new TianjinPopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了天津置界面");
                break;

            case 1300001:   //河北的设置界面
                instance = new SettingsDialog(context,setting_type,callback);
                Log.v(TAG,"弹出了河北示例运营商置界面");
                break;
            case 3700001:
            case 320000:
            case 3400001:
                instance = new ShandongUnicomPopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了山东示例运营商的设置界面");
                break;
            // Every code not listed above falls back to FactoryPopSetDialog.
            default://工厂设置界面
                instance = new FactoryPopSetDialog(context, setting_type, callback);
                Log.v(TAG, "弹出了工厂置界面");
                break;
        }
    }

    /**
     * Does nothing in this class; calling it on instance runs the dismiss of the instance's
     * runtime class.
     */
    public void dismiss() {

    }

    /**
     * onApply receives a JSONObject and a BaseNetconfigurate, and onCancel takes nothing; the same
     * object is passed to whichever dialog is built.
     */
    public  static abstract class Callback {
        public abstract  void onApply(JSONObject jsonObject, SuperModuleNetSetOpenApi
                .BaseNetconfigurate baseNetconfigurate);

        public abstract  void onCancel();

    }
}

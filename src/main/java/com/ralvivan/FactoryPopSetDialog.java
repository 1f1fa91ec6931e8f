/*
 * Builds and shows a speed-test settings dialog covering thread count, test duration, download URL
 * and the network connection mode (DHCP, PPPoE or static IP) with its fields. The constructor
 * inflates the layout and looks up every view, then showDialog loads stored preferences into them
 * and shows an AlertDialog. Switching the radio group changes which inputs are visible. The
 * positive button clamps the thread count and test time to 1..30, writes everything back to
 * preferences, builds a network config for the chosen mode, and hands a JSON of unit, threads,
 * time and URL plus that config to the Callback. Device types 358, 375 and 102 restrict the
 * offered modes or hide network setup.
 */
package com.ralvivan;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryPopSetDialog extends SettingsPopupManager {
    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so it is shared by all instances; dismiss closes whichever dialog was created last.
     */
    private static AlertDialog dialog;
    /**
     * Compared against 358 (DHCP only), 375 (PPPoE only) and 102 (no network settings).
     */
    private int deviceType = 0;
    /**
     * Stays null until a submit builds a config for the chosen mode, and is reset to null on the
     * failing paths. For device 102 it is passed on without being set here.
     */
    private SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Loaded from the "whichUnit" preference (default "Mbps") and only copied into the callback
     * JSON; this dialog offers no way to edit it.
     */
    private String unit = "";
    private int threadNum = 5;
    private int testTime = 20;
    /**
     * 1 means DHCP and 2 means PPPoE; any other value selects static IP, which is saved as 3.
     */
    private int connType = 1;
    public Context context;
    private Callback callback;
    public LayoutInflater inflater;
    public View dialogView;
    private EditText threadInput;
    private EditText testTimeInput;
    private TextView urlLabel;
    private TextView accountLabel;
    private TextView passwordLabel;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText urlInput;
    private LinearLayout netSetLayout;
    private RadioGroup netMethodGroup;
    private TextView gatewayLabel;
    private TextView dnsLabel;
    private EditText gatewayInput;
    private EditText maskInput;
    private EditText dnsInput;
    private EditText staticIpInput;
    private TextView testTimeLabel;
    private TextView threadNumLabel;
    private RadioButton pppoeRadio;
    private RadioButton dhcpRadio;
    private RadioButton staticIpRadio;

    /**
     * All view fields must be assigned before showDialog runs, because loadSavedSettings writes
     * into them at once.
     */
    public FactoryPopSetDialog(Context context, int deviceType, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;
        inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_set_down_factory, null);
        urlLabel = (TextView) dialogView.findViewById(R.id.textView_url);
        accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
        passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
        accountInput = (EditText) dialogView.findViewById(R.id.editText_account);
        passwordInput = (EditText) dialogView.findViewById(R.id.editText_password);
        urlInput = (EditText) dialogView.findViewById(R.id.editText_URL);
        maskInput = (EditText) dialogView.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) dialogView.findViewById(R.id.editText_gateway);
        dnsInput = (EditText) dialogView.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
        staticIpInput = (EditText) dialogView.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP); // DHCP
        staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP); // 静态IP
        pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE); // PPPoE
        testTimeLabel = (TextView) dialogView.findViewById(R.id.textview_testtime);
        threadNumLabel = (TextView) dialogView.findViewById(R.id.textview_openThreadNum);
        threadInput = (EditText) dialogView.findViewById(R.id.editText_threadnumber);
        testTimeInput = (EditText) dialogView.findViewById(R.id.editText_testtime);
        netSetLayout = (LinearLayout) dialogView.findViewById(R.id.LinearLayoutNetSet);

        showDialog();
    }

    /**
     * DHCP needs no user input, so every account, password and static-address field is hidden.
     */
    private void showDhcpFields() // UI切换
    {
        Log.v(TAG, "本次选取的是DHCP");
        accountLabel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
    }

    /**
     * The saved connection type is read first and may then be forced by the device type, so the
     * radio button and the visible fields always match a mode the device offers.
     */
    private void loadSavedSettings() // 恢复参数
    {
        unit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
        threadNum = DeviceUtils.getIntPref(context, "threadnumber", 5);// 获取线程数目
        testTime = DeviceUtils.getIntPref(context, "testtime", 20);// 获取测速时间
        testTimeInput.setText(String.valueOf(testTime));
        threadInput.setText(String.valueOf(threadNum));
        urlInput.setText(DeviceUtils.getStringPref(context, "UrlKey", "http://192.168.15.200:8080/1.rar")); // 获取URL
        connType = DeviceUtils.getIntPref(context, "whichType", 1); // 获取之前的网络连接类型

        // For 358 the saved type is ignored and DHCP is forced; for 375 PPPoE is forced. Other
        // devices keep the saved type.
        if (deviceType == 358)// 358 只有dhcp模式
        {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 1;
        } else if (deviceType == 375)// 375 只有pppOE模式
        {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 2;
        }

        // The show*Fields methods are called directly here because the group's change listener is
        // attached only after this method returns.
        if (connType == 1)// 根据之前保留的网络连接类型设置界面
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        } else if (connType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }
        // The whole network section is hidden for 102, matching submitSettings, which skips
        // network config for that device.
        if (deviceType == 102) {
            // 隐藏网络设置
            netSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty field takes RegionConfig.defaultTestTime before clamping. Examples: "45" becomes 30
     * with a toast, "0" or "-3" becomes 1 with a toast, and "12" is kept as 12.
     */
    private int readTestTime() {
        String input1 = testTimeInput.getText().toString().trim();
        if (input1.isEmpty()) {
            input1 = "" + RegionConfig.defaultTestTime;
        }
        int time = 0;
        // Digits too large for an int are clamped to 30 below; other unparsable text becomes 1.
        try {
            time = Integer.parseInt(input1);
        } catch (NumberFormatException e) {
            time = input1.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        // Clamped values are written back into the field so the user sees what will actually be
        // used.
        if (time < 1) {
            testTime = 1;
            testTimeInput.setText(String.valueOf(testTime));
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        } else if (time > 30) {
            testTime = 30;
            testTimeInput.setText(String.valueOf(testTime));
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        } else {
            testTime = time;
        }
        return testTime;

    }

    /**
     * Thread count and time are read and clamped first, so that saveSettings stores the corrected
     * values. The callback is reached only when no branch returns early.
     */
    private void submitSettings() {

        threadNum = readThreadNumber();
        testTime = readTestTime();
        // For 102 only the common settings are saved, and no network config is built or URL check
        // done.
        if (deviceType == 102)// 102 不需要设置网络
        {
            saveSettings();
        } else {
            try {
                // If no radio button is checked, no case matches, nothing is saved, and netConfig
                // keeps its previous value.
                switch (netMethodGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP://DHCP
                        connType = 1;
                        // connType is set before saveSettings because saveSettings uses it to
                        // decide which mode-specific fields to store.
                        saveSettings();
                        netConfig = SpeedTestOpenApi.getParamToDHCP();
                        break;
                    case R.id.radio_PPPOE:
                        connType = 2;
                        // 获取并保存改变的设置项
                        saveSettings();
                        netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(),
                                passwordInput.getText().toString().trim());
                        break;
                    case R.id.radio_STAICIP:
                        connType = 3;
                        // 获取并保存改变的设置项
                        saveSettings();
                        netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(),
                                gatewayInput.getText().toString().trim(),
                                maskInput.getText().toString().trim(),
                                dnsInput.getText().toString().trim());
                        break;
                }
            } catch (Exception e) {
                netConfig = null;
                e.printStackTrace();
                Log.e(TAG, "参数异常赋值");
                Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                return;
            }

            // This check runs after saveSettings, so an empty URL has already been written to
            // preferences when this returns.
            if (urlInput.getText().toString().trim().isEmpty()) {
                netConfig = null;
                Toast.makeText(context, R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();
                Log.e(TAG, "参数异常赋值");
                return;
            }
        }


        // The JSON holds only the generic test parameters; mode-specific network details travel
        // separately in netConfig.
        JSONObject params = buildParamsJson();
        callback.onApply(params, netConfig);

    }

    /**
     * Account and password are reloaded from preferences on every switch to PPPoE, so edits that
     * were not saved are replaced.
     */
    private void showPppoeFields() // 显示账户密码，隐藏其他
    {
        Log.v(TAG, "本次选取的是PPPoE");
        accountLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        accountInput.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
        accountInput.setText(DeviceUtils.getStringPref(context, "Account", "test"));
        passwordInput.setText(DeviceUtils.getStringPref(context, "Password", "test"));
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * Threads, time and URL are always stored. Credentials are stored only for PPPoE (2) and
     * address fields only for static IP (3). The connection type is stored last.
     */
    private void saveSettings()// 保存设置可能改变的项
    {
        DeviceUtils.putIntPref(context, "threadnumber", threadNum);// 保存线程数量
        DeviceUtils.putIntPref(context, "testtime", testTime);
        DeviceUtils.putStringPref(context, "UrlKey", urlInput.getText().toString().trim());

        if (connType == 2) {
            DeviceUtils.putStringPref(context, "Account", accountInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password", passwordInput.getText().toString().trim());
        } else if (connType == 3) {
            DeviceUtils.putStringPref(context, "staticIP", staticIpInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway", gatewayInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask", maskInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS", dnsInput.getText().toString().trim());
        }
        DeviceUtils.putIntPref(context, "whichType", connType);// 保存保留的网络连接类型
    }

    /**
     * The account and password labels are reused as the IP and subnet-mask labels here, so
     * showPppoeFields must reset their texts when switching back.
     */
    private void showStaticIpFields() // 显示静态IP内容
    {
        Log.v(TAG, "本次选取的是静态IP");
        accountLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        maskInput.setVisibility(View.VISIBLE);
        gatewayInput.setVisibility(View.VISIBLE);
        dnsInput.setVisibility(View.VISIBLE);
        staticIpInput.setVisibility(View.VISIBLE);
        accountLabel.setText(R.string.key_IP);
        passwordLabel.setText(R.string.key_subMask);
        staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
        maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        // Device 358 always gets these fixed IP and gateway values instead of the saved ones; mask
        // and DNS still come from preferences.
        if (deviceType == 358)// 358 使用固定的地址
        {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375)
        {
            staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        }
    }

    /**
     * The URL is read from the field again rather than from preferences. If a JSONException is
     * caught, the object is returned with only the keys put before the failure.
     */
    private JSONObject buildParamsJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("unit", unit);
            params.put("threadnumber", threadNum);
            params.put("testtime", testTime);
            params.put("url", urlInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void dismiss() {
        // A null check covers the case where no dialog has been created yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Same clamping as readTestTime: "0" or "abc" becomes 1, a digit string too long for an int
     * becomes 30, and each clamp rewrites the field and shows a toast.
     */
    public int readThreadNumber() {
        String input = threadInput.getText().toString().trim();
        // An empty field falls back to 5 threads; unparsable input is clamped below like
        // out-of-range values.
        if (input.isEmpty()) {
            input = "5";
        }
        int num;
        try {
            num = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            num = input.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        if (num < 1) {
            num = 1;
            threadInput.setText(String.valueOf(num));
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (num > 30) {
            num = 30;
            threadInput.setText(String.valueOf(num));
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return num;
    }

    public void showDialog() {
        // Preferences are loaded before the listener is attached, so the radio checks made while
        // loading do not trigger the listener.
        loadSavedSettings();

        Log.e(TAG, "SeviceIPandPort ===========" + region);

        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) // 选择网络设置类型的方式设置
            {
                // Any checked id other than DHCP or PPPoE, including none, falls through to the
                // static-IP layout.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        showDhcpFields();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeFields();
                        break;
                    default:
                        showStaticIpFields();
                        break;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle(R.string.settings);
        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "点击KEY" + which);
                    }
                });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e(TAG, "点击KEY" + which);
                // The submit runs only when DeviceUtils.debounceClick accepts this click. An
                // AlertDialog button also dismisses the dialog after the click, even when
                // validation returns early.
                if (DeviceUtils.debounceClick(which)) {
                    submitSettings();
                }
            }
        });
        dialog = builder.create();
        // Outside touches do not close the dialog, but setCancelable(true) still lets the back key
        // cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}

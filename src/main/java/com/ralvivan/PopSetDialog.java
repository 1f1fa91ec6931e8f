/*
 * Builds and shows a settings dialog where the user picks DHCP, PPPoE or static IP and edits
 * either a test parameter or a test time, depending on which layout was inflated. The constructor
 * inflates the layout, binds the views and calls showDialog. showDialog first runs loadSettings to
 * restore stored choices and pick the matching field layout, then wires the radio group so each
 * change reapplies one of the three apply…Layout methods. Confirming runs applyNetConfig: it
 * clamps the test time, saves preferences, builds a SpeedTestOpenApi network config, applies it,
 * and passes it with buildParamJson's result to the callback. The AlertDialog is held in a static
 * field shared by every instance.
 */
package com.ralvivan;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings dialog for choosing DHCP, PPPoE or static IP plus, in region 330000, a test parameter
 * (the zhejiang layout) and elsewhere the test time (the testtime layout); choices are persisted
 * through DeviceUtils preferences and handed to the callback on confirm.
 */
public class PopSetDialog extends SettingsPopupManager {
    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so it holds only the most recently shown dialog of any instance, and dismiss acts on
     * that one.
     */
    public static androidx.appcompat.app.AlertDialog dialog;

    public Context context;
    public Callback callback;

    /**
     * Types 358 and 375 get special radio choices in loadSettings and special static IP values in
     * applyStaticIpLayout; any other value keeps the stored network type.
     */
    public int deviceType = 0;

    /**
     * Set by applyNetConfig from the checked radio, and reset to null when building the config
     * throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;


    //account  用户名 password   密码   testParams 测试参数
    public EditText accountInput, passwordInput, testParamInput, testTimeInput;
    public EditText maskInput, gatewayInput, dnsInput, staticIpInput;


    public View dialogView;

    public LayoutInflater inflater;


    /**
     * In the static IP layout these two labels are relabelled to show the IP and the subnet mask;
     * applyPppoeLayout sets them back to account and password.
     */
    public TextView accountLabel, passwordLabel;
    public TextView gatewayLabel, dnsLabel;
    public RadioGroup connectionGroup;
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio;


    /* -------------------------------------------------------------*/
    /*  1   dhcp 动态IP
     *  2   PPPoE拨号
     *  3   静态IP
     * */
    public int netType = 1;

    /**
     * The test time in seconds of the testtime layout.
     */
    public int testTime;


    /**
     * 加载布局、绑定控件并显示设置对话框
     *
     * @param context
     * @param deviceType
     * @param callback
     */
    public PopSetDialog(Context context, int deviceType, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;


        inflater = LayoutInflater.from(context);

        // 把页面在 内存中 实例化
        // The layout holds either the test parameter or the test time; the other input is null.
        dialogView = inflater.inflate(RegionConfig.regionCode == 330000 ? R.layout.dialog_set_zhejiang : R.layout.dialog_set_testtime, null);


        // 绑定 布局中的控件
        accountLabel = dialogView.findViewById(R.id.textView_account);
        passwordLabel = dialogView.findViewById(R.id.textView_password);
        accountInput = dialogView.findViewById(R.id.editText_account);
        passwordInput = dialogView.findViewById(R.id.editText_password);
        testParamInput = dialogView.findViewById(R.id.edit_testParam);
        testTimeInput = dialogView.findViewById(R.id.editText_testtime);

        // 静态IP
        maskInput = dialogView.findViewById(R.id.editText_mask);
        gatewayInput = dialogView.findViewById(R.id.editText_gateway);
        dnsInput = dialogView.findViewById(R.id.editText_DNS);
        // 网关
        gatewayLabel = dialogView.findViewById(R.id.textView_gateway);
        // dns
        dnsLabel = dialogView.findViewById(R.id.textView_DNS);
        connectionGroup = dialogView.findViewById(R.id.netmethod);
        staticIpInput = dialogView.findViewById(R.id.editText_static_ip);

        // 单选钮
        dhcpRadio = dialogView.findViewById(R.id.radio_DHCP);
        staticIpRadio = dialogView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = dialogView.findViewById(R.id.radio_PPPOE);

        // The dialog is shown from inside the constructor, so every view must be bound before this
        // call; creating an instance is enough to display it.
        showDialog();


    }


    @Override
    public void dismiss() {
        // Null until showDialog has run on some instance.
        if (null != dialog)
            dialog.dismiss();
    }


    /**
     * Wraps the trimmed test parameter under the key "zjparam", or puts the test time under
     * "testtime"; if put throws, the object is still returned without that key.
     */
    public JSONObject buildParamJson() {


        JSONObject jsonObject = new JSONObject();
        try {
            if (testParamInput != null) {
                jsonObject.put("zjparam", testParamInput.getText().toString().trim());
            } else {
                jsonObject.put("testtime", testTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * DHCP 页面
     */
    public void applyDhcpLayout() {

        Log.v(TAG, "本次选取的是DHCP");

        // Hides every credential and static IP field; the radio buttons and the test input are
        // left as they are.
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
     * Restores the network type from "whichType" (default 1) and lets deviceType override it. It
     * then checks the matching radio and calls its layout method directly, because the change
     * listener is attached only later in showDialog. Last, it fills the test time or test
     * parameter input from preferences.
     */
    public void loadSettings() {
        netType = DeviceUtils.getIntPref(context, "whichType", 1);
        // 型号不同，缺省的公网方式不一样     1  dhcp 动态IP    2   PPPoE拨号    3  静态IP
        if (deviceType == 358) {
            // Type 358 starts on DHCP whatever is stored. PPPoE is hidden but keeps its space, and
            // in the testtime layout static IP is removed as well, leaving DHCP alone.
            pppoeRadio.setVisibility(View.INVISIBLE);
            if (testTimeInput != null) {
                pppoeRadio.setVisibility(View.GONE);
                staticIpRadio.setVisibility(View.GONE);
            }
            netType = 1;
        } else if (deviceType == 375) {
            // Type 375 offers only PPPoE and always starts on it.
            pppoeRadio.setVisibility(View.VISIBLE);
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            netType = 2;
        }

        // Any stored value other than 1 or 2 selects the static IP layout.
        if (netType == 1) {
            connectionGroup.check(R.id.radio_DHCP);
            applyDhcpLayout();
        } else if (netType == 2) {
            connectionGroup.check(R.id.radio_PPPOE);
            applyPppoeLayout();
        } else {
            connectionGroup.check(R.id.radio_STAICIP);
            applyStaticIpLayout();
        }

        if (testParamInput == null) {
            // Testtime layout: the stored test time, or 20 when none is saved, fills the input,
            // and the test parameter steps are skipped.
            testTime = DeviceUtils.getIntPref(context, "testtime", 20);
            // Concatenating with an empty string passes text; setText with a bare int would be
            // read as a string resource id.
            testTimeInput.setText("" + testTime);
            return;
        }
        // 测试参数
        String strInput = DeviceUtils.getStringPref(context, "testParam", "./SpeedTest 00.00.03ffMWTCer116SdG3QLbttX9ApNhOUjUAYL9itsbt0A3fKE4syw28R5ncalniRbhS3jTcyHHsrf6izRfXlu8Zz7TkY7Jr8V9qY3UJo/57Vw1bxjEkWOmlN/ujKY92RmOVp1vAzsTrbhGmz6JYb3iob0VypVSsX2W2jmgSGEAVJ62UZKFu/d4igT5SFlDVP6SLGaCwdi8YvK5b3SbI0WdGHDGLP1A/tRdK2PBS5se1I7cAPOpzhcvlUrHDVH3shXLVs0EmvH5phEnPMpQS0OwcR9xHWmCLbvm0Baqg3iC5pbmQ=");
        // Shows the stored test parameter, or the built-in default string above when none is
        // saved.
        testParamInput.setText("" + strInput);



    }


    /**
     * Returns a value in 1..30 and writes any clamped value back to the field with a toast. For
     * example, "0" becomes 1 and "45" becomes 30. Empty text uses RegionConfig.defaultTestTime.
     * Other text that is not a whole number also uses RegionConfig.defaultTestTime.
     */
    public int readTestTime() {
        String numStr = testTimeInput.getText().toString().trim();
        if (numStr.isEmpty()) {
            numStr = "" + RegionConfig.defaultTestTime;
        }
        int t;
        try {
            t = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            // parseInt rejects a plain digit string only when it overflows int, so such input is
            // mapped just outside the range and then clamped. For example, "-99999999999" gives 0
            // and then 1, and "99999999999" gives 31 and then 30. Other text takes the default,
            // which then goes through the same clamps.
            if (numStr.matches("-\\d+")) {
                t = 0;
            } else if (numStr.matches("\\+?\\d+")) {
                t = 31;
            } else {
                t = RegionConfig.defaultTestTime;
            }
        }
        if (t < 1) {
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
            return 1;
        }
        if (t > 30) {
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
            t = 30;
        }
        return t;
    }

    /**
     * netType == 1  DHCP    netType == 2 PPPoE   netType == 3 静态IP
     */
    public void applyNetConfig() {
        // Only the testtime layout has this input. Reading it before the switch means saveSettings
        // stores the clamped value, not the typed one.
        if (testTimeInput != null) {
            // The clamped value is the one that buildParamJson reports.
            testTime = readTestTime();
        }


        try {
            // Each case records the type and saves preferences before building the config, so
            // choices are stored even if the build throws. With no radio checked no case matches:
            // nothing is saved and netConfig keeps its earlier value.
            switch (connectionGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    netType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    netType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    netType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(), gatewayInput.getText().toString().trim(), maskInput.getText().toString().trim(), dnsInput.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            // Any failure while building the config ends the confirm here, so no network change is
            // applied and the callback is not called.
            netConfig = null;
            e.printStackTrace();
            Log.e(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        // 设置参数
        try {
            // A failure to apply the config is only printed; the callback below still runs with
            // the built config.
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 测试参数
        JSONObject jsonObject = buildParamJson();

        // Reached on every confirm that got past the config build, with the test parameter or test
        // time wrapped as JSON.
        callback.onApply(jsonObject, netConfig);

    }


    public void showDialog() {


        // Runs before the listener is attached, so the radio check it makes does not reach the
        // listener; it applies the layout itself instead.
        loadSettings();


        connectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Reads the group's checked id rather than checkId. Any id other than DHCP or
                // PPPoE, including the static IP radio, gets the static layout.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        applyDhcpLayout();
                        break;
                    case R.id.radio_PPPOE:
                        applyPppoeLayout();
                        break;
                    default:
                        applyStaticIpLayout();


                        break;

                }

            }

        });


        //        1.构造Builder对象
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Back cancels the dialog, but touches outside it are turned off after create below.
        builder.setCancelable(true);
        // 3.设置对话框的view,并使builer持有view的引用，
        // 也就是使得builer和view关联到一起，相辅相成,
        // 当builer执行show方法的时候就会把view显示出来
        builder.setView(dialogView);
        // 4.设置对话框的title
        builder.setTitle(R.string.settings);


        // Cancel only logs; the standard AlertDialog button closes the dialog without saving
        // anything.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            /**
             * 添加取消按钮及点击监听
             * @param dialog
             * @param which
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "点击KEY" + which);


            }
        });


        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            /**
             * 添加确定按钮及点击监听
             * @param dialog
             * @param which
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.e(TAG, "点击KEY" + which);

                // applyNetConfig runs only when DeviceUtils.debounceClick returns true for this
                // button; the standard button closes the dialog after the click either way.
                if (DeviceUtils.debounceClick(which)) {
                    applyNetConfig();
                }

            }
        });

        // 5.创建对话框
        dialog = builder.create();

        // 设置点击不消失
        dialog.setCanceledOnTouchOutside(false);
        // 6.显示对话框

        dialog.show();


    }


    /**
     * Shows the PPPoE account and password fields and hides the static IP ones. Both inputs are
     * reloaded from the "Account" and "Password" preferences (default "test") each time, so
     * switching away and back discards unsaved edits.
     */
    public void applyPppoeLayout() {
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


        // Restored here because the static IP layout reuses these two labels.
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);

    }

    /**
     * Only the fields of the current netType are stored, so values of other types keep their last
     * saved state; the type and the test parameter or test time are always stored.
     */
    public void saveSettings() {
        if (netType == 2) {
            DeviceUtils.putStringPref(context, "Account",
                    accountInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password",
                    passwordInput.getText().toString().trim());

        } else if (netType == 3) {
            DeviceUtils.putStringPref(context, "staticIP",
                    staticIpInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway",
                    gatewayInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask",
                    maskInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS",
                    dnsInput.getText().toString().trim());
        }
        // Read back by loadSettings to choose the initial radio.
        DeviceUtils.putIntPref(context, "whichType", netType);
        if (testParamInput != null) {
            DeviceUtils.putStringPref(context, "testParam", testParamInput.getText().toString().trim());
        } else {
            // testTime here is already clamped, because applyNetConfig calls readTestTime before
            // saving.
            DeviceUtils.putIntPref(context, "testtime", testTime);
        }
    }


    /**
     * 静态IP
     */
    public void applyStaticIpLayout() {
        // Shows the static IP fields. The account and password labels stay visible but are
        // relabelled, while their inputs are hidden. As with PPPoE, every input is reloaded from
        // preferences on each switch, discarding unsaved edits.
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


        accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);


        // 参数连接赋值
        staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
        maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));



        // Type 358 always shows these fixed IP and gateway values instead of the stored ones. Type
        // 375 reloads the same preferences and defaults as above, so its fields end up as for any
        // other type.
        if (deviceType == 358) {
            // 特殊机型，可以根据自己的特殊需求在这里初始化参数
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375) {
            // 特殊机型，可以根据自己的特殊需求在这里初始化参数
            staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        }
    }


}

/*
 * Builds and shows a settings dialog that edits the test thread count and the network connection
 * method: DHCP, PPPoE or static IP. The constructor binds views from the inflated layout, then
 * initDialog loads saved preferences into them, attaches a radio listener that swaps the visible
 * fields, and shows the dialog. The positive button leads to confirmSettings, which clamps the
 * thread count, saves preferences, builds a SpeedTestOpenApi.Netconfigurate for the chosen method,
 * and passes both to callback.onApply. The mode value changes this flow: 358 offers only DHCP, 375
 * only PPPoE, and 102 hides the network section and skips building a config.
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

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShandongUnicomPopSetDialog extends SettingsPopupManager {
    public static String LOG_TAG = "PopShanDongUnicomDialog";
    /**
     * Static, so it holds the dialog most recently created by any instance, and dismiss closes
     * that one.
     */
    public static androidx.appcompat.app.AlertDialog sharedDialog;
    /**
     * Replaced by the "threadnumber" preference in loadSettings, and by the clamped input in
     * confirmSettings before it is saved and sent.
     */
    public int threadNumber = 5; // 测试线程数默认为5
    /**
     * Set once by the constructor. It is checked in loadSettings, confirmSettings and
     * showStaticIpLayout; values other than 358, 375 and 102 leave all three methods available.
     */
    public int mode = 0;

    /**
     * Only confirmSettings assigns this. It stays null when mode is 102, when no radio button
     * matches, or when building the config throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;

    /**
     * A saved value other than 1 or 2 is shown as static IP by loadSettings, and saveNetSettings
     * writes extra fields only for 2 and 3.
     */
    public int connectType = 1; // 1:DHCP 2:PPPoE 3:静态IP
    /**
     * Read from the "testtime" preference with a default of 20 in loadSettings.
     */
    public int testTime;
    // #设定界面的用到的控件集合
    public LayoutInflater inflater;// 设定界面inflate
    public View contentView; // 设定界面布局
    public TextView accountLabel; // 连接方式-账号TextView
    public EditText accountInput;// 设定界面-账号输入框
    public TextView passwordLabel;// 设定界面-密码TextView
    public EditText passwordInput;// 设定界面-密码输入框
    public EditText maskInput, gatewayInput, dnsInput; // 子掩码输入框,网关输入框,DNS输入框
    public TextView gatewayLabel, dnsLabel; // 网关标签,DNS标签
    public RadioGroup netMethodGroup; // 网络连接方式选择RadioGroup
    public RadioButton pppoeButton; // PPPOE单选按钮
    public RadioButton dhcpButton; // DHCP单选按钮
    public RadioButton staticIpButton; // 静态IP单选按钮
    public EditText staticIpInput; // 静态IP输入框
    public EditText threadInput;
    private LinearLayout netSetLayout;
    public Context context;
    public SettingsPopupManager.Callback callback;


    /**
     * The call order matters: every later method reads the view fields, so bindViews has to fill
     * them before initDialog loads settings into them. Constructing the object also shows the
     * dialog at once.
     */
    public ShandongUnicomPopSetDialog(Context context, int mode, SettingsPopupManager.Callback callback) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;
        // #绑定设定界面控件
        bindViews();
        // #弹出设定框,并设置各项按钮
        initDialog();
    }


    /**
     * Acts on the static dialog, so it closes the latest dialog even if another instance created
     * it.
     */
    @Override
    public void dismiss() {
        if (sharedDialog != null) {
            sharedDialog.dismiss();
        }
    }

    /*
     * 构建请求测试线程数的Json
     */

    public JSONObject buildThreadNumberJson() {
        // Produces a one-key object such as {"threadnumber": 5}. A JSONException is only printed,
        // and the object is returned anyway.
        JSONObject json = new JSONObject();
        try {
            json.put("threadnumber", this.threadNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /*
     * 显示DHCP方式的布局
     */
    public void showDhcpLayout() {
        // DHCP needs no extra input, so every account, password, mask, gateway, DNS and IP field
        // is hidden, leaving the thread count and radio buttons.
        Log.v(LOG_TAG, "本次选取的是DHCP");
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

    public void loadSettings() {

        // Saved preferences come first. A restricting mode then overrides connectType: with mode
        // 375 a saved value of 3 becomes 2, so PPPoE is checked.
        connectType = DeviceUtils.getIntPref(this.context, "whichType", 1);
        testTime = DeviceUtils.getIntPref(this.context, "testtime", 20);
        this.threadNumber = DeviceUtils.getIntPref(this.context, "threadnumber", 5);
        threadInput.setText("" + this.threadNumber);

        if (this.mode == 358) { // 仅显示DHCP
            dhcpButton.setVisibility(View.VISIBLE);
            pppoeButton.setVisibility(View.GONE);
            staticIpButton.setVisibility(View.GONE);
            connectType = 1;
        } else if (this.mode == 375) { // 仅显示PPPoE
            dhcpButton.setVisibility(View.GONE);
            pppoeButton.setVisibility(View.VISIBLE);
            staticIpButton.setVisibility(View.GONE);
            connectType = 2;
        }
        // The layout is applied directly here because initDialog attaches the radio listener only
        // after this method returns.
        switch (connectType) {
            case 1: {
                netMethodGroup.check(R.id.radio_DHCP);
                showDhcpLayout();
                break;
            }
            case 2: {
                netMethodGroup.check(R.id.radio_PPPOE);
                showPppoeLayout();
                break;
            }

            default: {
                netMethodGroup.check(R.id.radio_STAICIP);
                showStaticIpLayout();
                break;
            }
        }

        // Mode 102 hides the whole network section, but the radio choice and field layout above
        // are still set.
        if (mode == 102) {

            netSetLayout.setVisibility(View.GONE);
        }
    }


    /*
     * 读取线程数
     */
    public int readThreadNumber() {
        int thread_number;

        // Worked cases: "0" or "-3" become 1 with a toast, "45" becomes 30 with a toast, and
        // "99999999999" overflows parseInt, matches the digit pattern, becomes Integer.MAX_VALUE
        // and is clamped to 30.
        String r = this.threadInput.getText().toString().trim();
        if (r.isEmpty()) {
            r = "5"; // 5是默认值
        }
        // Non-numeric input falls back to 5, and numbers too long for an int are clamped below.
        // Empty input is treated as 5.
        try {
            thread_number = Integer.parseInt(r);
        } catch (NumberFormatException e) {
            if (r.matches("[+-]?\\d+")) {
                thread_number = r.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            } else {
                thread_number = 5;
                threadInput.setText("" + thread_number);
            }
        }
        // Every clamp writes the value back into the input, so the field shows the number that
        // will actually be saved.
        if (thread_number < 1) {
            thread_number = 1;
            threadInput.setText("" + thread_number);
            Toast.makeText(context,
                    R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG)
                    .show();
        } else if (thread_number > 30) {
            thread_number = 30;
            threadInput.setText("" + thread_number);
            Toast.makeText(context, R.string.key_thread_number_less_than_30,
                    Toast.LENGTH_LONG).show();
        }
        return thread_number;

    }


    /**
     * 弹出设定框时,绑定设定框中的控件
     */
    public void bindViews() {
        // Inflated with no parent. All view fields, including the hidden network-section layout,
        // come from this one content view, and the same view is later set on the dialog.
        this.inflater = LayoutInflater.from(context);
        this.contentView = this.inflater.inflate(
                R.layout.dialog_set_testthreadcount, null);
        this.accountLabel = (TextView) this.contentView
                .findViewById(R.id.textView_account);
        this.passwordLabel = (TextView) this.contentView
                .findViewById(R.id.textView_password);
        this.accountInput = (EditText) this.contentView
                .findViewById(R.id.editText_account);
        this.passwordInput = (EditText) this.contentView
                .findViewById(R.id.editText_password);
        this.threadInput = (EditText) contentView
                .findViewById(R.id.editText_testthread);
        this.maskInput = (EditText) this.contentView
                .findViewById(R.id.editText_mask);
        this.gatewayInput = (EditText) this.contentView
                .findViewById(R.id.editText_gateway);
        this.dnsInput = (EditText) this.contentView
                .findViewById(R.id.editText_DNS);
        this.gatewayLabel = (TextView) this.contentView
                .findViewById(R.id.textView_gateway);
        this.dnsLabel = (TextView) this.contentView
                .findViewById(R.id.textView_DNS);
        this.netMethodGroup = (RadioGroup) this.contentView
                .findViewById(R.id.netmethod);
        this.staticIpInput = (EditText) this.contentView
                .findViewById(R.id.editText_static_ip);
        this.dhcpButton = (RadioButton) this.contentView
                .findViewById(R.id.radio_DHCP);
        this.staticIpButton = (RadioButton) this.contentView
                .findViewById(R.id.radio_STAICIP);
        this.pppoeButton = (RadioButton) this.contentView
                .findViewById(R.id.radio_PPPOE);

        // 用于隐藏网络设置的布局
        this.netSetLayout = this.contentView
                .findViewById(R.id.LinearLayoutNetSet);

    }

    /*
     * 点击设定界面的确定按钮后保存设置并回调
     */
    public void confirmSettings() {

        // This must run before saveNetSettings, which writes threadNumber to preferences, so only
        // the clamped value is stored.
        this.threadNumber = readThreadNumber();

        // Mode 102 saves with the connectType left by loadSettings and does not build netConfig.
        if (this.mode == 102) {
            saveNetSettings();
        } else {
            try {
                // connectType is set before each save so that saveNetSettings writes the matching
                // group of preference fields.
                switch (netMethodGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP: {
                        connectType = 1;
                        saveNetSettings();
                        netConfig = SpeedTestOpenApi.getParamToDHCP();

                        break;
                    }
                    case R.id.radio_PPPOE: {
                        connectType = 2;
                        saveNetSettings();
                        netConfig = SpeedTestOpenApi.getParamToPPPoe(
                                accountInput.getText().toString().trim(),
                                passwordInput.getText().toString().trim());
                        break;
                    }
                    case R.id.radio_STAICIP: {
                        connectType = 3;
                        saveNetSettings();
                        netConfig = SpeedTestOpenApi.getParamToStaticIP(
                                staticIpInput.getText().toString().trim(),
                                gatewayInput.getText().toString().trim(),
                                maskInput.getText().toString().trim(),
                                dnsInput.getText().toString().trim());


                        break;
                    }
                }
            } catch (Exception e) {
                // The preferences were already saved before the builder threw. Returning here
                // skips the callback, so the caller never gets a config for the bad input.
                netConfig = null;
                e.printStackTrace();

                Log.e(LOG_TAG, "参数异常赋值");
                Toast.makeText(context, R.string.key_param_err_order_send_false,
                        Toast.LENGTH_LONG).show();

                return;
            }
        }

        JSONObject number = buildThreadNumberJson();

        // Reached in mode 102 or after a config built without error. netConfig may be null, for
        // example in mode 102.
        this.callback.onApply(number, netConfig);

    }

    /**
     * 初始化SettingDialog
     */
    public void initDialog() {
        // #加载SharedPreference中的值,并显示到界面上
        loadSettings();

        // #根据点击的是什么按钮，相应的布局变化
        this.netMethodGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Any checked ID other than DHCP or PPPoE, including one from a hidden
                        // button, shows the static IP layout.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.radio_DHCP: {
                                showDhcpLayout();
                                break;
                            }
                            case R.id.radio_PPPOE: {
                                showPppoeLayout();
                                break;
                            }
                            default: {
                                showStaticIpLayout();
                                break;
                            }
                        }

                    }
                });

        // #构建AlertDialog
        androidx.appcompat.app.AlertDialog.Builder imageDialog = new androidx.appcompat.app.AlertDialog.Builder(
                context);
        imageDialog.setCancelable(true); // 设置是否可以被取消
        imageDialog.setView(this.contentView);
        imageDialog.setTitle(R.string.settings);

        // 设置取消按钮及其事件
        imageDialog.setNegativeButton(R.string.key_canncel_exit,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e(LOG_TAG, "点击KEY" + which);

                    }
                });
        // 设置确定按钮及其事件
        imageDialog.setPositiveButton(R.string.settings,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e(LOG_TAG, "点击KEY" + which);
                        // The click is dropped whenever DeviceUtils.debounceClick returns false,
                        // so confirmSettings and the callback do not run for it.
                        if (!DeviceUtils.debounceClick(which)) {
                            return;
                        }
                        confirmSettings();

                    }

                });

        // #显示设置界面
        sharedDialog = imageDialog.create();
        sharedDialog.setCanceledOnTouchOutside(false);
        // Each construction replaces the static reference with the new dialog before it is shown.
        sharedDialog.show();

    }

    /*
     * 显示PPPoe方式的布局
     */
    public void showPppoeLayout() {
        // PPPoE shows the account and password inputs and fills them from the "Account" and
        // "Password" preferences, defaulting to "test". The labels are re-texted because
        // showStaticIpLayout reuses the same two labels for IP and subnet mask.
        Log.v(LOG_TAG, "本次选取的是PPPoE");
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
        // 显示上一次的PPPoE设置
        accountInput.setText(DeviceUtils.getStringPref(context,
                "Account",
                "test"));
        passwordInput.setText(DeviceUtils.getStringPref(
                context, "Password",
                "test"));
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);

    }

    /**
     * DHCP (1) writes no method-specific fields. Every call writes "whichType" and "threadnumber",
     * so callers must set connectType and threadNumber first.
     */
    public void saveNetSettings() {
        // #根据连接方式赋值
        switch (connectType) {
            case 2: { // 保存PPPOE配置

                DeviceUtils.putStringPref(context,
                        "Account",
                        accountInput.getText().toString().trim());
                DeviceUtils.putStringPref(context,
                        "Password",
                        passwordInput.getText().toString().trim());

                break;
            }
            case 3: { // 保存静态IP配置
                DeviceUtils.putStringPref(context,
                        "staticIP",
                        staticIpInput.getText().toString().trim());
                DeviceUtils.putStringPref(context,
                        "gateway",
                        gatewayInput.getText().toString().trim());
                DeviceUtils.putStringPref(context,
                        "Mask",
                        maskInput.getText().toString().trim());
                DeviceUtils.putStringPref(context,
                        "DNS",
                        dnsInput.getText().toString().trim());

                break;
            }
        }

        DeviceUtils.putIntPref(context,
                "whichType",
                connectType);
        DeviceUtils.putIntPref(context,
                "threadnumber",
                threadNumber);
    }

    /*
     * 显示静态IP方式的布局
     */
    public void showStaticIpLayout() {
        // This layout reuses the account label as the IP label and the password label as the
        // subnet mask label, hides the account and password inputs, and fills the four address
        // inputs from preferences with defaults.
        Log.v(LOG_TAG, "本次选取的是静态IP");
        this.accountLabel.setVisibility(View.VISIBLE);
        this.passwordLabel.setVisibility(View.VISIBLE);
        this.gatewayLabel.setVisibility(View.VISIBLE);
        this.dnsLabel.setVisibility(View.VISIBLE);
        this.passwordInput.setVisibility(View.GONE);
        this.accountInput.setVisibility(View.GONE);
        this.maskInput.setVisibility(View.VISIBLE);
        this.gatewayInput.setVisibility(View.VISIBLE);
        this.dnsInput.setVisibility(View.VISIBLE);
        this.staticIpInput.setVisibility(View.VISIBLE);
        this.accountLabel.setText("IP：");
        passwordLabel.setText(R.string.key_subMask);

        staticIpInput.setText(DeviceUtils.getStringPref(context,
                "staticIP",
                "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context,
                "gateway",
                "192.168.200.254"));
        maskInput
                .setText(DeviceUtils.getStringPref(context,
                        "Mask",
                        "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context,
                "DNS",
                "114.114.114.114"));

        // shandong
        if (this.mode == 358) {

            // With mode 358, fixed IP and gateway values replace the saved ones each time this
            // layout is shown. The mask and DNS keep their saved values.
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");

        } else if (this.mode == 375) {
            staticIpInput.setText(DeviceUtils.getStringPref(context,
                    "staticIP",
                    "192.168.200.5"));
            gatewayInput.setText(DeviceUtils.getStringPref(context,
                    "gateway",
                    "192.168.200.254"));
            maskInput
                    .setText(DeviceUtils.getStringPref(context,
                            "Mask",
                            "255.255.255.0"));
            dnsInput.setText(DeviceUtils.getStringPref(context,
                    "DNS",
                    "114.114.114.114"));

        }
    }


}

/*
 * Builds and shows, as soon as it is constructed, an AlertDialog where the user picks how the
 * device connects (DHCP, PPPoE or static IP), the thread count and a work order number for a speed
 * test. The constructor inflates the layout and calls setNetWorkPara, which loads stored
 * preferences through assignInformation, wires the radio group to the three switchLayout methods
 * and shows the dialog. The positive button runs submitSettings, which clamps the thread count,
 * persists the values with saveSettings, asks SpeedTestOpenApi for the matching network
 * configuration and passes it, with the buildParams JSON, to the callback. The dialogType value
 * limits which access methods are offered.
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

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for network settings only（Like internet, special line, etc.)
 */
public class NetworkSettingDialog extends SettingsPopupManager {

    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so it always refers to the dialog built by the most recently constructed instance,
     * and dismiss() on any instance closes that one.
     */
    public static AlertDialog dialog;
    public TextView textTitle;
    /**
     * Alias of textview_orderno, assigned in the constructor; both names update the same label.
     */
    public TextView order_Task;
    /**
     * Compared against 358, 375 and 16 in assignInformation, buildParams and switchLayoutStatic;
     * any other value leaves all three access methods selectable.
     */
    public int dialogType = 0;
    public Context context;
    public Callback callback;
    /**
     * Set by submitSettings from the checked radio button; null after a failed submit, and it
     * keeps its previous value if no button is checked.
     */
    public SpeedTestOpenApi.Netconfigurate myNetconfigurate = null;
    public String speedUnit = "";
    /**
     * Valid range is 1..30, enforced by getThreadNumValue before it is saved or sent.
     */
    public int threadNum = 5;
    public int myTestTime = 20;
    /**
     * Access method code used throughout: 1 is DHCP, 2 is PPPoE, and 3 (or any other value in
     * assignInformation) is static IP.
     */
    public int myNetTypeChoose = 1;
    public String strPPPOEAccount = "";
    public String strPPPOEPWD = "";
    public String IMEI = "";

    public LayoutInflater factory;
    public View entryView;
    public TextView textAccount;
    public EditText accountText;
    public TextView textPassword;
    public EditText passwordText;
    public EditText maskText;
    public EditText gatewayText;
    public EditText dnsText;
    public RadioGroup myRadioGroup;
    public EditText ipText;
    public RadioButton dhcpRadioButton;
    public RadioButton staticRadioButton;
    public RadioButton pppoeRadioButton;
    public TextView textGateway;
    public EditText editText_threadnumber;
    public TextView textViewthreadnumber;
    public TextView textview_orderno;
    public EditText etText_tasknumber;
    public TextView textView_DNS;

    /**
     * The dialog is shown during construction, so the views bound below must all exist before
     * setNetWorkPara runs.
     */
    public NetworkSettingDialog(Context cxt, int type, Callback callback) {

        this.context = cxt;
        this.callback = callback;
        this.dialogType = type;

        factory = LayoutInflater.from(context);
        entryView = factory.inflate(R.layout.dialog_sichuan_set, null);
        textAccount = (TextView) entryView.findViewById(R.id.textView_account);
        textPassword = (TextView) entryView.findViewById(R.id.textView_password);
        accountText = (EditText) entryView.findViewById(R.id.editText_account);
        passwordText = (EditText) entryView.findViewById(R.id.editText_password);
        maskText = (EditText) entryView.findViewById(R.id.editText_mask);
        gatewayText = (EditText) entryView.findViewById(R.id.editText_gateway);
        dnsText = (EditText) entryView.findViewById(R.id.editText_DNS);
        textGateway = (TextView) entryView.findViewById(R.id.textView_gateway);
        textView_DNS = (TextView) entryView.findViewById(R.id.textView_DNS);
        myRadioGroup = (RadioGroup) entryView.findViewById(R.id.netmethod);
        ipText = (EditText) entryView.findViewById(R.id.editText_static_ip);
        dhcpRadioButton = (RadioButton) entryView.findViewById(R.id.radio_DHCP);
        staticRadioButton = (RadioButton) entryView.findViewById(R.id.radio_STAICIP);
        pppoeRadioButton = (RadioButton) entryView.findViewById(R.id.radio_PPPOE);

        textViewthreadnumber = (TextView) entryView.findViewById(R.id.textview_openThreadNum);
        editText_threadnumber = (EditText) entryView.findViewById(R.id.editText_threadnumber);

        textview_orderno = (TextView) entryView.findViewById(R.id.textView_GongDanAccount);
        etText_tasknumber = (EditText) entryView.findViewById(R.id.editText_GongDanAccount);
        textTitle = (TextView) entryView.findViewById(R.id.textView_title);
        // Must follow the binding of textview_orderno, otherwise the alias would be null when
        // assignInformation sets the type 16 label.
        order_Task = textview_orderno;

        setNetWorkPara();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Collects unit, thread count, test time, server and work order into the JSON object passed to
     * the callback; if a put throws, the object is returned with only the keys added so far.
     */
    public JSONObject buildParams() {
        JSONObject para = new JSONObject();
        try {
            para.put("unit", speedUnit); // Speed Unit
            para.put("threadnumber", threadNum); // Number of threads
            para.put("testtime", myTestTime); // Test Time
            para.put("serverip", ServerConfig.serverIp); // Test Server

            para.put("TaskInfoID", etText_tasknumber.getText().toString().trim()); // Order Number

            // Only dialog type 16 marks the test as a special line test; every other type sends 0.
            if (dialogType == 16) {
                para.put("specialLineSpeedTestFlag", 1);
            } else {
                para.put("specialLineSpeedTestFlag", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return para;
    }

    /**
     * Hides every credential and address field, because DHCP needs no user input.
     */
    public void switchLayoutDHCP() {
        Log.v(TAG, "本次选取的是DHCP");
        textAccount.setVisibility(View.GONE);
        passwordText.setVisibility(View.GONE);
        accountText.setVisibility(View.GONE);
        textPassword.setVisibility(View.GONE);
        maskText.setVisibility(View.GONE);
        gatewayText.setVisibility(View.GONE);
        dnsText.setVisibility(View.GONE);
        textGateway.setVisibility(View.GONE);
        textView_DNS.setVisibility(View.GONE);
        ipText.setVisibility(View.GONE);
    }

    /**
     * Loads stored settings into fields and views, then lets dialogType override the stored access
     * method before checking the matching radio button.
     */
    public void assignInformation() {
        speedUnit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");

        // A KEY_Radio value of 0 means no custom server, so the default address is used and the
        // stored serverip is ignored.
        if ((DeviceUtils.getIntPref(context, "KEY_Radio", 0) == 0)) {
            ServerConfig.serverIp = ServerConfig.defaultServerIp; // No custom server selected, use the default one
            DeviceUtils.putIntPref(context, "KEY_Radio", 0);
        } else {
            ServerConfig.serverIp = DeviceUtils.getStringPref(context, "serverip", ServerConfig.defaultServerIp); //  Get custom servers
        }

        threadNum = DeviceUtils.getIntPref(context, "threadnumber", 5);
        myTestTime = DeviceUtils.getIntPref(context, "testtime", 20);
        IMEI = SpeedTestOpenApi.getIMEI();
        editText_threadnumber.setText(threadNum + "");

        myNetTypeChoose = DeviceUtils.getIntPref(context, "whichType", 1);
        // Types 358 and 375 leave only one radio button visible and force its method, so the
        // stored whichType has no effect for them.
        if (dialogType == 358) {
            dhcpRadioButton.setVisibility(View.VISIBLE);
            pppoeRadioButton.setVisibility(View.GONE);
            staticRadioButton.setVisibility(View.GONE);
            myNetTypeChoose = 1;
        } else if (dialogType == 375) {
            dhcpRadioButton.setVisibility(View.GONE);
            pppoeRadioButton.setVisibility(View.VISIBLE);
            staticRadioButton.setVisibility(View.GONE);
            myNetTypeChoose = 2;
        } else if (dialogType == 16) {
            dhcpRadioButton.setVisibility(View.GONE);
            pppoeRadioButton.setVisibility(View.GONE);
            staticRadioButton.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText("网络设置");
            order_Task.setText("工单流水号(不可为空)");
            myNetTypeChoose = 3;
        }

        // The radio group listener is attached only after this method returns, so checking a
        // button here does not trigger it and the layout must be switched explicitly.
        if (myNetTypeChoose == 1) {
            myRadioGroup.check(R.id.radio_DHCP);
            switchLayoutDHCP();
        } else if (myNetTypeChoose == 2) {
            myRadioGroup.check(R.id.radio_PPPOE);
            switchLayoutPPPOE();
        } else {
            myRadioGroup.check(R.id.radio_STAICIP);
            switchLayoutStatic();
        }

        // Work order number, stored when the settings are applied
        String s = DeviceUtils.getStringPref(context, "gongdanhao", "02204120995");
        // The stored work order number, or the built-in default when nothing has been saved yet,
        // fills the field on every opening.
        etText_tasknumber.setText(s);

    }

    /**
     * Reads the thread count from the text field. Empty input counts as 5, and values outside
     * 1..30 are clamped with a toast, as is input too long for an int.
     */
    public int getThreadNumValue() {

        String threadNumValue = editText_threadnumber.getText().toString().trim();
        if (threadNumValue.isEmpty()) {
            threadNumValue = "5";
        }

        int getThreadNum;
        try {
            // Example: "12" parses to 12 and is returned unchanged.
            getThreadNum = Integer.parseInt(threadNumValue);
        } catch (NumberFormatException e) {
            // Digits too long for an int (such as "99999999999") become Integer.MAX_VALUE and are
            // clamped to 30 below; anything else unparseable, including "abc" or an overlong
            // negative number, becomes 0 and is raised to 1.
            getThreadNum = threadNumValue.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        if (getThreadNum < 1) {
            // The field is rewritten so the user sees the value that was actually used.
            editText_threadnumber.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
            getThreadNum = 1;
        } else if (getThreadNum > 30) {
            editText_threadnumber.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
            getThreadNum = 30;
        }
        return getThreadNum;
    }

    /**
     * Runs from the positive button; on any exception it shows a toast and returns without calling
     * the callback, leaving myNetconfigurate null.
     */
    public void submitSettings() {
        threadNum = getThreadNumValue();
        // The test time is reset to 20 on every submit instead of being read from the dialog.
        myTestTime = 20;
        try {
            // Network access method：
            switch (myRadioGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    // myNetTypeChoose is set before saveSettings in each case, because
                    // saveSettings uses it to decide which extra fields to store.
                    myNetTypeChoose = 1;
                    saveSettings();
                    myNetconfigurate = SpeedTestOpenApi.getParamToDHCP();
                    break;

                case R.id.radio_PPPOE:
                    myNetTypeChoose = 2;
                    saveSettings();
                    myNetconfigurate = SpeedTestOpenApi.getParamToPPPoe(accountText.getText().toString().trim(),
                            passwordText.getText().toString().trim());
                    break;

                case R.id.radio_STAICIP:
                    myNetTypeChoose = 3;
                    saveSettings();
                    myNetconfigurate = SpeedTestOpenApi.getParamToStaticIP(ipText.getText().toString().trim(),
                            gatewayText.getText().toString().trim(), maskText.getText().toString().trim(),
                            dnsText.getText().toString().trim());
                    break;
                // With no button checked, nothing is saved and the callback still receives the
                // previous myNetconfigurate.
                default:
                    break;
            }
        } catch (Exception e) {
            myNetconfigurate = null;
            e.printStackTrace();
            Log.e(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject para = buildParams();
        // Reached only after a successful switch; the JSON and the configuration are handed to the
        // caller together.
        callback.onApply(para, myNetconfigurate);

    }

    public void setNetWorkPara() {
        // Set before assignInformation so that type 16 can overwrite this label with its own text.
        textview_orderno.setText(R.string.key_sheetnumer);

        assignInformation();
        // Overrides the unit read from the whichUnit preference, so buildParams sends Mbps unless
        // speedUnit is changed afterwards.
        speedUnit = "Mbps";

        // Keeps the visible fields in step with the selected access method when the user changes
        // it.
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.radio_DHCP) {
                    switchLayoutDHCP();// DHCP
                } else if (radioButtonId == R.id.radio_PPPOE) {
                    switchLayoutPPPOE();// PPPOE
                } else {
                    switchLayoutStatic();// Static IP
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The back key can still cancel the dialog, while the line after create() stops touches
        // outside it from closing it.
        builder.setCancelable(true);

        builder.setView(entryView);
        builder.setTitle(R.string.settings);

        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.e(TAG, "点击KEY" + whichButton);
                    }

                });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.e(TAG, "点击KEY" + whichButton);
                        // debounceClick filters repeated presses so that one tap does not submit
                        // the settings twice.
                        if (DeviceUtils.debounceClick(whichButton)) {
                            submitSettings();
                        }
                    }
                });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows the account and password fields, hides the address fields, and fills the credentials
     * from the Account and Password preferences, falling back to built-in defaults.
     */
    public void switchLayoutPPPOE() {
        Log.v(TAG, "本次选取的是PPPoE");
        textAccount.setVisibility(View.VISIBLE);
        passwordText.setVisibility(View.VISIBLE);
        accountText.setVisibility(View.VISIBLE);
        textPassword.setVisibility(View.VISIBLE);
        maskText.setVisibility(View.GONE);
        gatewayText.setVisibility(View.GONE);
        dnsText.setVisibility(View.GONE);
        textGateway.setVisibility(View.GONE);
        textView_DNS.setVisibility(View.GONE);
        ipText.setVisibility(View.GONE);

        accountText.setText(DeviceUtils.getStringPref(context, "Account", "test"));
        passwordText.setText(DeviceUtils.getStringPref(context, "Password", "test"));
        textAccount.setText(R.string.key_pppoe_accounts);
        textPassword.setText(R.string.key_pppoe_password);
    }

    /**
     * Persists the common values first, then only the fields of the chosen method (nothing extra
     * for DHCP), and the method code last.
     */
    public void saveSettings() {
        DeviceUtils.putIntPref(context, "threadnumber", threadNum);
        DeviceUtils.putIntPref(context, "testtime", myTestTime);
        DeviceUtils.putStringPref(context, "serverip", ServerConfig.serverIp);
        DeviceUtils.putStringPref(context, "gongdanhao", etText_tasknumber.getText().toString().trim());

        if (myNetTypeChoose == 2) {
            DeviceUtils.putStringPref(context, "Account", accountText.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password", passwordText.getText().toString().trim());
        } else if (myNetTypeChoose == 3) {
            DeviceUtils.putStringPref(context, "staticIP", ipText.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway", gatewayText.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask", maskText.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS", dnsText.getText().toString().trim());
        }

        DeviceUtils.putIntPref(context, "whichType", myNetTypeChoose);

    }

    /**
     * Reuses the account and password labels as the IP and subnet mask captions while hiding their
     * edit fields, and shows the address edit fields instead.
     */
    public void switchLayoutStatic() {
        Log.v(TAG, "本次选取的是静态IP");
        textAccount.setVisibility(View.VISIBLE);
        textPassword.setVisibility(View.VISIBLE);
        textGateway.setVisibility(View.VISIBLE);
        textView_DNS.setVisibility(View.VISIBLE);

        passwordText.setVisibility(View.GONE);
        accountText.setVisibility(View.GONE);

        maskText.setVisibility(View.VISIBLE);
        gatewayText.setVisibility(View.VISIBLE);
        dnsText.setVisibility(View.VISIBLE);
        ipText.setVisibility(View.VISIBLE);

        textAccount.setText("IP：");
        textPassword.setText(R.string.key_subMask);

        //Setting initial cue value
        ipText.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
        gatewayText.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
        maskText.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
        dnsText.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));

        // Type 358 always replaces the IP and gateway with fixed values, whatever was stored;
        // types 375 and 16 reload the same stored values as above.
        if (dialogType == 358) {
            ipText.setText("192.168.2.221");
            gatewayText.setText("192.168.2.1");
        } else if (dialogType == 375) {
            ipText.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gatewayText.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            maskText.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            dnsText.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        } else if (dialogType == 16) {
            ipText.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gatewayText.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            maskText.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            dnsText.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        }
    }
}

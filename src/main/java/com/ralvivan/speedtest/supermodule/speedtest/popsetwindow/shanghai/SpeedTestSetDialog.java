/*
 * Builds, fills and shows a speed-test settings dialog, then turns the user's choices into a
 * network configuration and a command line for a callback. The constructor inflates the layout,
 * binds every widget and calls initDialog, which loads saved preferences through DeviceUtils and
 * shows an AlertDialog. Choosing DHCP, PPPoE or static IP only changes which address and account
 * rows are visible. The positive button runs saveAndStart, which writes the inputs back to
 * preferences and passes a SpeedTestOpenApi config plus a JSON command to the callback.
 * saveSettings fills the fields that buildJson reads, so it must run first.
 */
package com.ralvivan.speedtest.supermodule.speedtest.popsetwindow.shanghai;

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

import com.ralvivan.Logger;
import com.ralvivan.SettingsPopupManager;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速设置对话框
 */
public class SpeedTestSetDialog extends SettingsPopupManager {
    public static String TAG = "PopSetDialogFactory";
    /**
     * Static, so every instance shares it; creating a second dialog replaces the reference, and
     * dismiss then closes only the newest one.
     */
    public static AlertDialog dialog;
    //=============华夏测速设置信息=============
    String userName, userId, userPwd, worksheetNum;
    /**
     * workType, urlIndex and method are written by saveSettings and read by buildJson; until the
     * first save they keep 0, 0 and 0.
     */
    int workType;
    int urlIndex;
    int method = 0;
    /**
     * Device code that changes the dialog: 358 hides PPPoE and forces DHCP, 375 offers only PPPoE,
     * and 102 hides the whole network section.
     */
    public int speedType = 0;
    /**
     * Stays null until saveAndStart builds it, and is reset to null when building it throws.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public String speedUnit = "";// 速度单位
    public Context context;
    public SettingsPopupManager.Callback callback;
    public int threadCount = 5;// 线程个数
    public int testTime = 20;// 测试时间
    /**
     * 1 is DHCP, 2 is PPPoE and 3 is static IP; loadSettings treats any other stored value as
     * static IP.
     */
    public int netType = 1;// 网络配置类型
    public EditText accountEdit, passwordEdit, nameEdit, userPwdEdit,
            userIdEdit, worksheetEdit, urlIndexEdit;// dialog中的文本输入框
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio, kbpsRadio, mbpsRadio;// 网络配置类型
    private LinearLayout netSetLayout;

    public RadioButton newRadio, maintainRadio;// 工单类型
    public RadioButton upRadio, downRadio, downUpRadio;// 测试方式

    public LayoutInflater inflater;
    public View dialogView;
    public EditText staticIpEdit, dnsEdit, gatewayEdit, maskEdit;
    /**
     * The first two labels are reused: they show PPPoE account and password captions, or "ip：" and
     * the subnet-mask caption in static-IP mode.
     */
    public TextView accountTextView, passwordTextView, txtGateway, txtDns, txtSpeedUnit_tt;// 当选择pppoe时，textview提示
    public TextView tetUnit;
    public RadioGroup netMethodgGroup, unitGourp;// 网络配置单选框
    public RadioGroup workTypeGroup, methodGroup;

    /**
     * Every widget must be bound before initDialog runs, because loadSettings writes into them;
     * the dialog is already shown when the constructor returns.
     */
    public SpeedTestSetDialog(Context mContext, int speedType, SettingsPopupManager.Callback callback) {
        this.context = mContext;
        this.callback = callback;
        this.speedType = speedType;
        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the AlertDialog builder attaches the view through
        // setView.
        dialogView = inflater.inflate(R.layout.dialog_shanghai_set, null);

        // dialog中的所有控件
        accountTextView = (TextView) dialogView.findViewById(R.id.textView_account);
        passwordTextView = (TextView) dialogView.findViewById(R.id.textView_password);
        accountEdit = (EditText) dialogView.findViewById(R.id.editText_account);
        passwordEdit = (EditText) dialogView.findViewById(R.id.editText_password);
        tetUnit = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
        maskEdit = (EditText) dialogView.findViewById(R.id.editText_mask);
        gatewayEdit = (EditText) dialogView.findViewById(R.id.editText_gateway);
        dnsEdit = (EditText) dialogView.findViewById(R.id.editText_DNS);
        txtGateway = (TextView) dialogView.findViewById(R.id.textView_gateway);
        txtDns = (TextView) dialogView.findViewById(R.id.textView_DNS);
        netMethodgGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
        staticIpEdit = (EditText) dialogView.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);
        // Looks up the same id as tetUnit, so both fields refer to one view.
        txtSpeedUnit_tt = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
        unitGourp = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_uint_set);
        mbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_Mbps);
        kbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_KBps);

        nameEdit = (EditText) dialogView.findViewById(R.id.editText_name);
        userPwdEdit = (EditText) dialogView.findViewById(R.id.editText_userpwd);
        userIdEdit = (EditText) dialogView.findViewById(R.id.editText_userId);
        worksheetEdit = (EditText) dialogView.findViewById(R.id.editText_worksheetnum);

        workTypeGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_worktype);
        newRadio = (RadioButton) dialogView.findViewById(R.id.id_new);
        maintainRadio = (RadioButton) dialogView.findViewById(R.id.id_maintain);
        methodGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_method);
        upRadio = (RadioButton) dialogView.findViewById(R.id.id_up);
        downRadio = (RadioButton) dialogView.findViewById(R.id.id_down);
        downUpRadio = (RadioButton) dialogView.findViewById(R.id.id_downup);
        urlIndexEdit = (EditText) dialogView.findViewById(R.id.editText_urlindex);
        netSetLayout = (LinearLayout) dialogView.findViewById(R.id.LinearLayoutNetSet);

        initDialog();
    }

    @Override
    public void dismiss() {
        // The null check covers a call made before any instance has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Puts the saved fields into an intermediate JSON object, parses it into
     * HuaxiaSpeedTestParamBean and renders it with buildCommand. The returned object has one key,
     * hxparam, which holds the command string.
     */
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            object.put("unit", speedUnit);
            object.put("urlindex", urlIndex);
            object.put("method", method);
            object.put("worktype", workType);
            object.put("name", userName);
            object.put("pwd", userPwd);
            object.put("userid", userId);
            object.put("worksheetnum", worksheetNum);
            // If a JSONException is thrown, the method returns the outer object still empty.
            obj.put("hxparam", buildCommand(JsonUtils.fromJson(object.toString(), HuaxiaSpeedTestParamBean.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * DHCP needs no user input, so every account, password and static-address row is hidden.
     */
    public void showDhcpMode() {
        Log.v(TAG, "本次选取的是DHCP");
        accountTextView.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        accountEdit.setVisibility(View.GONE);
        passwordTextView.setVisibility(View.GONE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        txtGateway.setVisibility(View.GONE);
        txtDns.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);
    }

    /**
     * 加载配置信息
     */
    public void loadSettings() {
        // The default is "Mbps"; any stored value other than "KB/s" also selects Mbps.
        speedUnit = DeviceUtils
                .getStringPref(context, "whichUnit", "Mbps");
        if ("KB/s".equals(speedUnit)) {
            unitGourp.check(R.id.id_KBps);
        } else {
            unitGourp.check(R.id.id_Mbps);
        }

        threadCount = DeviceUtils.getIntPref(context, "threadnumber", 5);
        testTime = DeviceUtils.getIntPref(context, "testtime", 20);
        netType = DeviceUtils.getIntPref(context, "whichType", 1);
        // The device code overrides the stored type. For example, a stored whichType of 3 with
        // speedType 375 becomes netType 2, and only PPPoE is offered.
        if (speedType == 358) {
            pppoeRadio.setVisibility(View.INVISIBLE); // 隐藏拨号选项
            netType = 1;
        } else if (speedType == 375) {
            pppoeRadio.setVisibility(View.VISIBLE); // 显示拨号选项
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            netType = 2;
        }
        // The network listener is attached only after loadSettings returns, so these check calls
        // fire no listener and each branch calls its show method itself.
        if (netType == 1) {
            netMethodgGroup.check(R.id.radio_DHCP);
            showDhcpMode();

        } else if (netType == 2) {
            netMethodgGroup.check(R.id.radio_PPPOE);
            showPppoeMode();
        } else {
            netMethodgGroup.check(R.id.radio_STAICIP);
            showStaticIpMode();
        }

        nameEdit.setText(DeviceUtils.getStringPref(context,
                "username",
                ""));
        userPwdEdit.setText(DeviceUtils.getStringPref(context,
                "userpwd",
                ""));
        userIdEdit.setText(DeviceUtils.getStringPref(context,
                "userid",
                ""));
        worksheetEdit.setText(DeviceUtils.getStringPref(context,
                "worksheetnum",
                ""));
        // The saved index is an int, so it is turned into text by concatenation; the default is 0.
        urlIndexEdit.setText("" + DeviceUtils.getIntPref(context,
                "urlindex",
                0));

        int tMethod = DeviceUtils.getIntPref(context,
                "method",
                3);
        // Codes: 3 is down and up (the default), 2 is up, and any other value, including 1,
        // selects down.
        if (tMethod == 3) {
            methodGroup.check(R.id.id_downup);
        } else if (tMethod == 2) {
            methodGroup.check(R.id.id_up);
        } else {
            methodGroup.check(R.id.id_down);
        }
        int tType = DeviceUtils.getIntPref(context,
                "worktype",
                0);
        // 0 selects a new work order, and any other stored value selects maintenance.
        if (tType == 0) {
            workTypeGroup.check(R.id.id_new);
        } else {
            workTypeGroup.check(R.id.id_maintain);
        }

        // The unit row is always hidden, so in this dialog the unit comes only from the stored
        // preference.
        unitGourp.setVisibility(View.GONE);
        tetUnit.setVisibility(View.GONE);
        // For device 102 the network section is hidden, but its radio state is still set above and
        // is read again in saveAndStart.
        if (speedType == 102) {
            netSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存设置并把网络配置和测速参数交给回调
     */
    public void saveAndStart() {
        try {
            // netType must be set before saveSettings, because saveSettings uses it to decide
            // which network fields to persist. If no radio id matches, nothing is saved, netConfig
            // keeps its previous value and the callback still runs.
            switch (netMethodgGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    netType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    netType = 2;
                    saveSettings();
                    // Reads the same trimmed account and password that saveSettings has just
                    // stored.
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    netType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpEdit.getText().toString().trim(),
                            gatewayEdit.getText().toString().trim(),
                            maskEdit.getText().toString().trim(),
                            dnsEdit.getText().toString().trim());

                    break;
            }
        } catch (Exception mE) {
            netConfig = null;
            mE.printStackTrace();
            Log.e(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        // buildJson depends on the fields that saveSettings has just filled.
        JSONObject object = buildJson();
        callback.onApply(object, netConfig);
    }

    /**
     * 初始化设置，dialog监听器等
     */
    public void initDialog() {
        // Loads the settings before any listener is attached, so setting the radio states during
        // loading does not run the listeners.
        loadSettings();
        unitGourp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int unit = group.getCheckedRadioButtonId();
                if (unit == R.id.id_KBps) {
                    // The unit is stored at once on each change, not on confirmation, so
                    // cancelling the dialog does not undo it.
                    DeviceUtils.putStringPref(context,
                            "whichUnit", "KB/s");
                    speedUnit = "KB/s";
                } else if (unit == R.id.id_Mbps) {
                    DeviceUtils.putStringPref(context,
                            "whichUnit", "Mbps");
                    speedUnit = "Mbps";
                }
            }
        });
        // 监听dialog网络配置选择
        netMethodgGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the group's checked id, which matches the checkedId argument, and
                        // shows the rows for that mode; any id other than DHCP or PPPoE shows the
                        // static-IP rows.
                        int id = group.getCheckedRadioButtonId();
                        if (id == R.id.radio_DHCP) {
                            showDhcpMode();
                        } else if (id == R.id.radio_PPPOE) {
                            showPppoeMode();
                        } else {
                            showStaticIpMode();
                        }
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle(R.string.settings);
        // The negative button only logs; AlertDialog closes itself after any button click.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "点击KEY" + which);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "点击KEY" + which);
                // saveAndStart runs only when DeviceUtils.debounceClick, given the button code,
                // returns true.
                if (DeviceUtils.debounceClick(which)) {
                    saveAndStart();
                }
            }
        });

        dialog = builder.create();
        // Touches outside the dialog are ignored, but because setCancelable(true) was set, the
        // back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * PPPoE配置信息：用户账号和密码
     */
    public void showPppoeMode() {
        Log.v(TAG, "本次选取的是PPPoE");
        accountTextView.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        accountEdit.setVisibility(View.VISIBLE);
        passwordTextView.setVisibility(View.VISIBLE);
        maskEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        dnsEdit.setVisibility(View.GONE);
        txtGateway.setVisibility(View.GONE);
        txtDns.setVisibility(View.GONE);
        staticIpEdit.setVisibility(View.GONE);

        // Refills the account and password from preferences, defaulting to "test", each time PPPoE
        // is shown. Unsaved text typed before switching modes is replaced.
        accountEdit.setText(DeviceUtils.getStringPref(context,
                "Account",
                "test"));
        passwordEdit.setText(DeviceUtils.getStringPref(context,
                "Password",
                "test"));
        accountTextView.setText(R.string.key_pppoe_accounts);
        passwordTextView.setText(R.string.key_pppoe_password);
    }

    /**
     * 保存设置信息，包括业务设置信息和网络配置信息。
     */
    public void saveSettings() {
        // Only the fields of the chosen network mode are stored; saved values for the other modes
        // stay as they were.
        if (netType == 2) {
            DeviceUtils.putStringPref(context,
                    "Account",
                    accountEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context,
                    "Password",
                    passwordEdit.getText().toString().trim());
        } else if (netType == 3) {
            DeviceUtils.putStringPref(context,
                    "staticIP",
                    staticIpEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context,
                    "gateway",
                    gatewayEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context,
                    "Mask",
                    maskEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context,
                    "DNS",
                    dnsEdit.getText().toString().trim());
        }

        DeviceUtils.putIntPref(context,
                "whichType", netType);

        userName = nameEdit.getText().toString().trim();
        userId = userIdEdit.getText().toString().trim();
        userPwd = userPwdEdit.getText().toString().trim();
        worksheetNum = worksheetEdit.getText().toString().trim();
        // A blank entry becomes 0, and "  7 " becomes 7 after trimming. Non-numeric text throws at
        // this point, after Account, Password and whichType have already been written but before
        // the user fields are stored.
        String url = urlIndexEdit.getText().toString().trim();
        if ("".equals(url)) {
            urlIndex = 0;
        } else {
            urlIndex = Integer.parseInt(url);
        }

        DeviceUtils.putStringPref(context,
                "username", userName);
        DeviceUtils.putStringPref(context,
                "userpwd", userPwd);
        DeviceUtils.putStringPref(context,
                "userid", userId);
        DeviceUtils.putStringPref(context,
                "worksheetnum", worksheetNum);
        DeviceUtils.putIntPref(context,
                "urlindex", urlIndex);

        int mChecked = methodGroup.getCheckedRadioButtonId();
        // Any checked id other than down or up, including -1 when nothing is selected, stores and
        // uses 3.
        method = 3;
        if (mChecked == R.id.id_down) {
            DeviceUtils
                    .putIntPref(context, "method",
                            1);
            method = 1;
        } else if (mChecked == R.id.id_up) {
            DeviceUtils
                    .putIntPref(context, "method",
                            2);
            method = 2;
        } else {
            DeviceUtils
                    .putIntPref(context, "method",
                            3);
            method = 3;
        }

        int tChecked = workTypeGroup.getCheckedRadioButtonId();
        // Any checked id other than new, including no selection, stores and uses 1.
        workType = 0;
        if (tChecked == R.id.id_new) {
            DeviceUtils.putIntPref(context,
                    "worktype",
                    0);
            workType = 0;
        } else {
            DeviceUtils.putIntPref(context,
                    "worktype",
                    1);
            workType = 1;
        }
    }

    /**
     * 静态IP配置信息
     */
    public void showStaticIpMode() {
        Log.v(TAG, "本次选取的是静态IP");
        accountTextView.setVisibility(View.VISIBLE);
        passwordTextView.setVisibility(View.VISIBLE);
        txtGateway.setVisibility(View.VISIBLE);
        txtDns.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.GONE);
        accountEdit.setVisibility(View.GONE);
        maskEdit.setVisibility(View.VISIBLE);
        gatewayEdit.setVisibility(View.VISIBLE);
        dnsEdit.setVisibility(View.VISIBLE);
        staticIpEdit.setVisibility(View.VISIBLE);

        // In this mode the two reused labels caption the IP and subnet-mask rows.
        accountTextView.setText("ip：");
        passwordTextView.setText(R.string.key_subMask);

        // Each field is refilled from preferences, with a built-in default when nothing is stored.
        staticIpEdit.setText(DeviceUtils.getStringPref(context,
                "staticIP",
                "192.168.200.5"));
        gatewayEdit.setText(DeviceUtils.getStringPref(context,
                "gateway",
                "192.168.200.254"));
        maskEdit.setText(DeviceUtils.getStringPref(context,
                "Mask",
                "255.255.255.0"));
        dnsEdit.setText(DeviceUtils.getStringPref(context,
                "DNS",
                "114.114.114.114"));

        // Device 358 replaces the saved IP and gateway with fixed values; device 375 reads the
        // same preferences and defaults as above, so its result does not change.
        if (speedType == 358) {
            staticIpEdit.setText("192.168.2.221");
            gatewayEdit.setText("192.168.2.1");
        } else if (speedType == 375) {
            staticIpEdit.setText(DeviceUtils.getStringPref(context,
                    "staticIP",
                    "192.168.200.5"));
            gatewayEdit.setText(DeviceUtils.getStringPref(context,
                    "gateway",
                    "192.168.200.254"));
            maskEdit.setText(DeviceUtils.getStringPref(context,
                    "Mask",
                    "255.255.255.0"));
            dnsEdit.setText(DeviceUtils.getStringPref(context,
                    "DNS",
                    "114.114.114.114"));
        }
    }

    /**
     * Resets an out-of-range method to 3 and an out-of-range workType to 0, then adds optional
     * quoted flags and three numeric flags. For example, name "a b", userId "u1", empty password
     * and worksheet, workType 1, urlIndex 2 and method 5 give "./hxbox -n 'a b' -u 'u1' -t 1 -i 2
     * -m 3".
     */
    private String buildCommand(HuaxiaSpeedTestParamBean hxparam){
        if (hxparam.method != 1 && hxparam.method!= 2 && hxparam.method!= 3){
            hxparam.method = 3;
        }
        if (hxparam.workType != 0 && hxparam.workType != 1){
            hxparam.workType = 0;
        }
        String s = "./hxbox";
        // Only the empty string is skipped; a null field passes this check and is quoted as
        // 'null'.
        if (!"".equals(hxparam.name)){
            s += " -n " + shellQuote(hxparam.name);
        }
        if (!"".equals(hxparam.password)){
            s += " -p " + shellQuote(hxparam.password);
        }
        if (!"".equals(hxparam.userId)){
            s += " -u " + shellQuote(hxparam.userId);
        }
        if (!"".equals(hxparam.worksheetNum)){
            s += " -s " + shellQuote(hxparam.worksheetNum);
        }
        // These three flags are always added, after the normalisation above.
        s += " -t " + hxparam.workType;
        s += " -i " + hxparam.urlIndex;
        s += " -m " + hxparam.method;
        Logger.log(TAG, TAG + "hxParam ========" + s);
        return s;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close quote,
     * escaped quote, reopen), so the shell reads it as literal text. For example, it's becomes
     * 'it'\''s'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}

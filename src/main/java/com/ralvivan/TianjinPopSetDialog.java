/*
 * Builds and shows a network-settings dialog as soon as it is constructed. The constructor
 * inflates the layout and binds the views, and showDialog loads preferences, selects the DHCP,
 * PPPoE or static IP mode and wires the buttons. The positive button runs applySettings, which
 * saves the form, builds a config for the checked mode through SpeedTestOpenApi, applies it and
 * passes the config with a credentials JSON to the callback. Each show*Mode method sets which
 * inputs are visible and fills them from preferences.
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
 * PopManager for Tianjin. <br>
 *
 */
public class TianjinPopSetDialog extends SettingsPopupManager {

    public static String TAG = "PopSetDialogFactory";
    public Context context;
    public SpeedTestOpenApi.Netconfigurate config = null;
    public String unit = "";
    public int threadnumber = 5;
    public int testtime = 20;
    /**
     * Mode code: 1 is DHCP, 2 is PPPoE, and 3 or any other value is static IP; it is stored as the
     * "whichType" preference.
     */
    public int whichType = 1;
    /**
     * 358 and 375 are the only values checked; they limit the offered modes and change the static
     * IP defaults, and any other value leaves the layout's radio buttons as they are.
     */
    public int deviceType = 0;
    /**
     * Static, so it is shared by all instances and replaced by each new dialog; dismiss closes
     * whichever dialog was created last.
     */
    public static androidx.appcompat.app.AlertDialog dialog;
    public LayoutInflater inflater;
    public View view;

    public TextView IP_text;
    public TextView password_text;
    public EditText account;
    public EditText password;

    public EditText mask;
    public EditText gateway;
    public EditText edt_DNS;
    public TextView gateway_text;
    public TextView DNS_text;


    public RadioGroup RadioGroupNetMethod;
    public EditText etStaticIP;
    public RadioButton radioDHCP;
    public RadioButton radioStaicIP;
    public RadioButton radioPPPOE;

    /**
     * This second credential pair is shown in DHCP and static IP modes and goes into buildParams
     * unless whichType is 2.
     */
    public TextView gongDanUsername;
    public EditText gongDanUsernameValue;
    public TextView gongDanPassword;
    public EditText gongDanPasswordValue;
    public Callback callback = null;

    public TianjinPopSetDialog(Context context, int deviceType, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;

        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_set_tianjin, null);
        IP_text = (TextView) view.findViewById(R.id.textView_account);
        password_text = (TextView) view.findViewById(R.id.textView_password);
        account = (EditText) view.findViewById(R.id.editText_account);
        password = (EditText) view.findViewById(R.id.editText_password);
        this.mask = (EditText) view.findViewById(R.id.editText_mask);
        this.gateway = (EditText) view.findViewById(R.id.editText_gateway);
        this.edt_DNS = (EditText) view.findViewById(R.id.editText_DNS);
        this.gateway_text = (TextView) view.findViewById(R.id.textView_gateway);
        this.DNS_text = (TextView) view.findViewById(R.id.textView_DNS);
        this.RadioGroupNetMethod = (RadioGroup) view.findViewById(R.id.netmethod);
        this.etStaticIP = (EditText) view.findViewById(R.id.editText_static_ip);
        this.radioDHCP = (RadioButton) view.findViewById(R.id.radio_DHCP);
        this.radioStaicIP = (RadioButton) view.findViewById(R.id.radio_STAICIP);
        this.radioPPPOE = (RadioButton) view.findViewById(R.id.radio_PPPOE);

        this.gongDanUsername = (TextView) view.findViewById(R.id.textView_GongDanAccount);
        this.gongDanUsernameValue = (EditText) view.findViewById(R.id.editText_GongDanAccount);
        this.gongDanPassword = (TextView) view.findViewById(R.id.textView_GongDanPassword);
        this.gongDanPasswordValue = (EditText) view.findViewById(R.id.editText_GongDanPassword);
        // Views must be bound before this call, because showDialog reads them; constructing the
        // object is what shows the dialog.
        showDialog();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public JSONObject buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // PPPoE sends its own account and password with diatype 1, and every other mode sends
            // the gongDan pair with diatype 0. A JSONException leaves the object partly filled.
            if (whichType == 2) {
                jsonObject.put("name", account.getText().toString().trim());
                jsonObject.put("password", password.getText().toString().trim());
                jsonObject.put("diatype", 1);
            } else {
                jsonObject.put("name", gongDanUsernameValue.getText().toString().trim());
                jsonObject.put("password", gongDanPasswordValue.getText().toString().trim());
                jsonObject.put("diatype", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void showDhcpMode() {
        Log.v(TAG, "本次选取的是DHCP");
        IP_text.setVisibility(View.GONE);
        account.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        password_text.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        gateway.setVisibility(View.GONE);
        edt_DNS.setVisibility(View.GONE);
        gateway_text.setVisibility(View.GONE);
        DNS_text.setVisibility(View.GONE);
        etStaticIP.setVisibility(View.GONE);
        setGongDanVisibility(View.VISIBLE);
    }

    public void loadSettings() {

        // unit, threadnumber and testtime have no inputs in this dialog; saveSettings writes
        // threadnumber and testtime back unchanged.
        unit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
        threadnumber = DeviceUtils.getIntPref(context, "threadnumber", 5);
        testtime = DeviceUtils.getIntPref(context, "testtime", 20);
        whichType = DeviceUtils.getIntPref(context, "whichType", 1);
        // The device type overrides the saved mode: 358 forces DHCP and 375 forces PPPoE, and each
        // hides the other radio buttons.
        if (deviceType == 358) {
            this.radioDHCP.setVisibility(View.VISIBLE);
            this.radioPPPOE.setVisibility(View.GONE);
            this.radioStaicIP.setVisibility(View.GONE);
            this.whichType = 1;
        } else if (deviceType == 375) {
            this.radioDHCP.setVisibility(View.GONE);
            this.radioPPPOE.setVisibility(View.VISIBLE);
            this.radioStaicIP.setVisibility(View.GONE);
            this.whichType = 2;
        }
        if (whichType == 1) {
            // The change listener is not yet set when showDialog calls this method, so check()
            // alone would not update the layout; the explicit show*Mode call does it.
            RadioGroupNetMethod.check(R.id.radio_DHCP);
            showDhcpMode();
        } else if (whichType == 2) {
            RadioGroupNetMethod.check(R.id.radio_PPPOE);
            showPppoeMode();
        } else {
            RadioGroupNetMethod.check(R.id.radio_STAICIP);
            showStaticIpMode();
        }
        // Filled after the mode method, so the saved gongDan values appear in every mode.
        String gongDanUsernameStr = DeviceUtils.getStringPref(context, "tianjinName", "example_account");
        String gongDanPasswordStr = DeviceUtils.getStringPref(context, "tianjinPassword", "example_password");
        gongDanUsernameValue.setText(gongDanUsernameStr);
        gongDanPasswordValue.setText(gongDanPasswordStr);
    }

    public void applySettings() {
        try {
            // Each branch saves preferences before building the config, so the form values persist
            // even when building the config throws.
            switch (RadioGroupNetMethod.getCheckedRadioButtonId()) {

                case R.id.radio_DHCP:
                    whichType = 1;
                    saveSettings();
                    config = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    whichType = 2;
                    saveSettings();
                    config = SpeedTestOpenApi.getParamToPPPoe(account.getText().toString().trim(),
                            password.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    whichType = 3;
                    saveSettings();
                    config = SpeedTestOpenApi.getParamToStaticIP(this.etStaticIP.getText().toString().trim(),
                            this.gateway.getText().toString().trim(), this.mask.getText().toString().trim(),
                            this.edt_DNS.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            config = null;
            e.printStackTrace();
            Log.e(TAG, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A failure to apply the config is only logged, and the callback still receives that
            // config.
            SpeedTestOpenApi.setNetWork(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject parmjson = buildParams();
        // callback must not be null, because every apply that gets this far calls it.
        callback.onApply(parmjson, config);
    }

    public void showDialog() {
        loadSettings();
        Log.e(TAG, "SeviceIPandPort ===========" + SettingsPopupManager.region);

        // Changing the radio button only switches visible fields and refills them from
        // preferences; nothing is saved until the positive button is pressed.
        RadioGroupNetMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than DHCP or PPPoE, including -1 when nothing is checked, shows
                // static IP mode.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        showDhcpMode();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeMode();
                        break;
                    default:
                        showStaticIpMode();
                        break;
                }
            }
        });

        androidx.appcompat.app.AlertDialog.Builder passwordDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        passwordDialog.setCancelable(true);
        passwordDialog.setView(view);
        passwordDialog.setTitle(R.string.settings);

        passwordDialog.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG, "点击KEY" + id);
            }
        });

        passwordDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG, "点击KEY" + id);
                // If DeviceUtils.debounceClick returns false, the click is ignored.
                if (!DeviceUtils.debounceClick(id)) {
                    return;
                }
                applySettings();
            }
        });
        dialog = passwordDialog.create();
        // 点空白不消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    public void showPppoeMode() {
        Log.v(TAG, "本次选取的是PPPoE");
        IP_text.setVisibility(View.VISIBLE);
        account.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        password_text.setVisibility(View.VISIBLE);
        mask.setVisibility(View.GONE);
        gateway.setVisibility(View.GONE);
        edt_DNS.setVisibility(View.GONE);
        gateway_text.setVisibility(View.GONE);
        DNS_text.setVisibility(View.GONE);
        etStaticIP.setVisibility(View.GONE);
        // Entering PPPoE mode reloads the saved account and password, which replaces any unsaved
        // edits in those fields.
        account.setText(DeviceUtils.getStringPref(context, "Account", "test"));
        password.setText(DeviceUtils.getStringPref(context, "Password", "test"));
        IP_text.setText(R.string.key_pppoe_accounts);
        password_text.setText(R.string.key_pppoe_password);
        setGongDanVisibility(View.GONE);

    }

    public void saveSettings() {

        DeviceUtils.putIntPref(context, "threadnumber", threadnumber);
        DeviceUtils.putIntPref(context, "testtime", testtime);
        DeviceUtils.putStringPref(context, "tianjinName", gongDanUsernameValue.getText().toString().trim());
        DeviceUtils.putStringPref(context, "tianjinPassword", gongDanPasswordValue.getText().toString().trim());
        // Only the fields of the mode being applied are written, so saved static IP values survive
        // an apply in PPPoE mode, for example.
        if (whichType == 2) {
            DeviceUtils.putStringPref(context, "Account", account.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password", password.getText().toString().trim());
        } else if (whichType == 3) {
            DeviceUtils.putStringPref(context, "staticIP", etStaticIP.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway", gateway.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask", mask.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS", edt_DNS.getText().toString().trim());
        }
        DeviceUtils.putIntPref(context, "whichType", whichType);
    }

    public void showStaticIpMode() {
        Log.v(TAG, "本次选取的是静态IP");
        IP_text.setVisibility(View.VISIBLE);
        password_text.setVisibility(View.VISIBLE);
        gateway_text.setVisibility(View.VISIBLE);
        DNS_text.setVisibility(View.VISIBLE);
        password.setVisibility(View.GONE);
        account.setVisibility(View.GONE);
        mask.setVisibility(View.VISIBLE);
        gateway.setVisibility(View.VISIBLE);
        edt_DNS.setVisibility(View.VISIBLE);
        etStaticIP.setVisibility(View.VISIBLE);
        // The account and password labels are reused here for the IP and subnet mask;
        // showPppoeMode sets their PPPoE text back.
        IP_text.setText("IP：");
        password_text.setText(R.string.key_subMask);
        etStaticIP.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
        gateway.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
        mask.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
        edt_DNS.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        // For 358, the saved IP and gateway are replaced with fixed addresses each time this mode
        // is shown.
        if (deviceType == 358) {
            etStaticIP.setText("192.168.2.221");
            gateway.setText("192.168.2.1");
        } else if (deviceType == 375) {
            etStaticIP.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gateway.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            mask.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            edt_DNS.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        }
        setGongDanVisibility(View.VISIBLE);
    }

    public void setGongDanVisibility(int gongDanVisibility) {
        // Applies one visibility to both the username and password rows.
        setGongDanVisibility(gongDanVisibility, gongDanVisibility);
    }

    public void setGongDanVisibility(int gongDanUsernameVisibility, int gongDanPasswordVisibility) {
        this.gongDanUsername.setVisibility(gongDanUsernameVisibility);
        this.gongDanUsernameValue.setVisibility(gongDanUsernameVisibility);
        this.gongDanPassword.setVisibility(gongDanPasswordVisibility);
        this.gongDanPasswordValue.setVisibility(gongDanPasswordVisibility);
    }
}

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
 * Settings dialog for test time and connection type. Building one shows it at once. Only the
 * positive button reports back, through callback.onApply.
 */
public class PopSetDialog extends SettingsPopupManager {
    public SettingsPopupManager.Callback callback;
    public static String TAG22 = "PopSetDialogFactory";
    public int netType = 0;
    public Context context;
    public EditText accountInput;
    public TextView accountLabel;
    public RadioGroup netMethodGroup;
    public TextView gatewayLabel;
    public EditText testTimeInput;
    public TextView dnsLabel;
    public EditText gatewayInput;
    public TextView passwordLabel;
    public EditText passwordInput;
    public EditText maskInput;
    public EditText dnsInput;
    public EditText staticIpInput;
    public RadioButton dhcpButton;
    public RadioButton staticIpButton;
    public RadioButton pppoeButton;
    /**
     * Static, so it is shared by every instance: dismiss() closes the dialog most recently built
     * by any PopSetDialog.
     */
    public static AlertDialog dialog;
    public LayoutInflater inflater;
    public View contentView;
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * 1 = DHCP, 2 = PPPoE, 3 = static IP, as written by submit and stored under "whichType".
     * loadSettings treats any value other than 1 or 2 as static IP.
     */
    public int connectionType = 1;
    public int testTime;
    public PopSetDialog(Context context, int netType, SettingsPopupManager.Callback callback) {
        this.context = context;
        this.callback = callback;
        this.netType = netType;
        inflater = LayoutInflater.from(context);
        // Every view below comes from this one layout. They must all be looked up before
        // showDialog runs, because loadSettings and the layout methods use them.
        contentView = inflater.inflate(R.layout.dialog_set_testtime, null);
        accountLabel = contentView.findViewById(R.id.textView_account);
        passwordLabel = contentView.findViewById(R.id.textView_password);
        accountInput = contentView.findViewById(R.id.editText_account);
        passwordInput = contentView.findViewById(R.id.editText_password);
        testTimeInput = contentView.findViewById(R.id.editText_testtime);
        maskInput = contentView.findViewById(R.id.editText_mask);
        gatewayInput = contentView.findViewById(R.id.editText_gateway);
        dnsInput = contentView.findViewById(R.id.editText_DNS);
        gatewayLabel = contentView.findViewById(R.id.textView_gateway);
        dnsLabel = contentView.findViewById(R.id.textView_DNS);
        netMethodGroup = contentView.findViewById(R.id.netmethod);
        staticIpInput = contentView.findViewById(R.id.editText_static_ip);
        dhcpButton = contentView.findViewById(R.id.radio_DHCP);
        staticIpButton = contentView.findViewById(R.id.radio_STAICIP);
        pppoeButton = contentView.findViewById(R.id.radio_PPPOE);
        showDialog();
    }
    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Only the test time goes into the JSON. A JSONException is just printed, so an empty object
     * can reach the callback.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("testtime", testTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Hides every account, password and static-address field. The radio buttons' visibility is
     * left as loadSettings set it.
     */
    public void showDhcpLayout() {
        Log.v(TAG22, "本次选取的是DHCP");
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
     * netType 358 allows only DHCP and 375 allows only PPPoE. Either one overrides the stored
     * "whichType". Any other netType keeps the stored type and leaves the buttons as the layout
     * declares them.
     */
    public void loadSettings() {
        connectionType = DeviceUtils.getIntPref(context, "whichType",
                1);
        // Falls back to 20 seconds when nothing is stored.
        testTime = DeviceUtils.getIntPref(context, "testtime",
                20);
        testTimeInput.setText("" + testTime);
        if (netType == 358) {
            dhcpButton.setVisibility(View.VISIBLE);
            pppoeButton.setVisibility(View.GONE);
            staticIpButton.setVisibility(View.GONE);
            connectionType = 1;
        } else if (netType == 375) {
            dhcpButton.setVisibility(View.GONE);
            pppoeButton.setVisibility(View.VISIBLE);
            staticIpButton.setVisibility(View.GONE);
            connectionType = 2;
        }
        // Checking a button here also fires the listener set in showDialog. That listener is added
        // after this call, so the layout is chosen explicitly instead.
        if (connectionType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpLayout();
        } else if (connectionType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeLayout();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpLayout();
        }
    }
    /**
     * Returns a value in 1..30 and writes any clamped value back to the field with a toast. For
     * example, "0" becomes 1 and "45" becomes 30. Empty text uses RegionConfig.DEFAULT_TEST_TIME.
     * Other text must parse as an int.
     */
    public int readTestTime() {
        String numStr = testTimeInput.getText().toString().trim();
        if (numStr.isEmpty()) {
            numStr = "" + RegionConfig.DEFAULT_TEST_TIME;
        }
        int t = Integer.parseInt(numStr);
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
     * Settings are saved before the network config is built, so the typed values are stored even
     * if building the config throws. A build failure nulls netConfig, shows a toast and returns
     * without calling the callback. A failure in setNetWork is only printed, and the callback
     * still runs.
     */
    public void submit() {
        // The clamped value is the one that toJson reports.
        testTime = readTestTime();
        try {
            switch (netMethodGroup.getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connectionType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connectionType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connectionType = 3;
                    saveSettings();
                    netConfig =
                            SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(),
                                    gatewayInput.getText().toString().trim(),
                                    maskInput.getText().toString().trim(),
                                    dnsInput.getText().toString().trim());
                    break;
                // With no button checked, netConfig keeps its previous value and nothing is saved.
                default:
                    break;
            }
        } catch (Exception e) {
            netConfig = null;
            e.printStackTrace();
            Log.e(TAG22, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject test = toJson();
        callback.onApply(test, netConfig);
    }
    public void showDialog() {
        loadSettings();
        // Reads the group's current selection rather than checkedId. Any id other than DHCP or
        // PPPoE shows the static layout, including -1 when nothing is checked.
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_DHCP:
                        showDhcpLayout();
                        break;
                    case R.id.radio_PPPOE:
                        showPppoeLayout();
                        break;
                    default:
                        showStaticIpLayout();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back can cancel, but line 230 stops a touch outside the dialog from closing it.
        builder.setCancelable(true);
        builder.setView(contentView);
        builder.setTitle(R.string.settings);

        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG22, "点击KEY" + which);
                    }
                });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG22, "点击KEY" + which);
                        // submit only runs when DeviceUtils.debounceClick accepts this click.
                        if (DeviceUtils.debounceClick(which)) {
                            submit();
                        }
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reloads account and password from preferences every time this layout is shown, so unsaved
     * edits are replaced when the user switches away and back. Both default to "test".
     */
    public void showPppoeLayout() {
        Log.v(TAG22, "本次选取的是PPPoE");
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
        accountInput.setText(DeviceUtils.getStringPref(context, "Account",
                "test"));
        passwordInput.setText(DeviceUtils.getStringPref(context, "Password",
                "test"));
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * Writes only the fields of the selected type; the other types' stored values stay untouched.
     * "whichType" is always written, so the next loadSettings restores this choice unless netType
     * forces one.
     */
    public void saveSettings() {
        if (connectionType == 2) {
            DeviceUtils.putStringPref(context, "Account",
                    accountInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password",
                    passwordInput.getText().toString().trim());
        } else if (connectionType == 3) {
            DeviceUtils.putStringPref(context, "staticIP",
                    staticIpInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway",
                    gatewayInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask",
                    maskInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS",
                    dnsInput.getText().toString().trim());
        }
        DeviceUtils.putIntPref(context, "whichType",
                connectionType);
    }

    /**
     * Reuses the account and password labels as the IP and subnet-mask labels. Values load from
     * preferences with fixed defaults.
     */
    public void showStaticIpLayout() {
        Log.v(TAG22, "本次选取的是静态IP");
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
        staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP",
                "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway",
                "192.168.200.254"));
        maskInput.setText(DeviceUtils.getStringPref(context, "Mask",
                "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context, "DNS",
                "114.114.114.114"));
        // For 358, the stored IP and gateway are replaced by fixed addresses, while mask and DNS
        // keep their stored values. The 375 branch re-reads the same preferences, so it matches
        // the defaults above.
        if (netType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (netType == 375) {
            staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP",
                    "192.168.200.5"));
            gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway",
                    "192.168.200.254"));
            maskInput.setText(DeviceUtils.getStringPref(context, "Mask",
                    "255.255.255.0"));
            dnsInput.setText(DeviceUtils.getStringPref(context, "DNS",
                    "114.114.114.114"));
        }
    }
}

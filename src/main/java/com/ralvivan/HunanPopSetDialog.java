/*
 * Shows a network-settings dialog in which the user picks DHCP, PPPoE or static IP, then passes
 * the chosen connection config and fixed test parameters to the callback. The constructor binds
 * the views and calls showDialog. showDialog restores the last saved connection type, or the type
 * forced by deviceType, wires the radio group to the show*Fields visibility methods and shows an
 * AlertDialog. The positive button runs confirm, which stores the entered values through
 * saveSettings, builds a SpeedTestOpenApi.Netconfigurate, applies it with setNetWork and calls
 * callback.onApply. Values are kept in DeviceUtils preferences under keys such as whichType,
 * Account and staticIP, and the show*Fields methods read them back.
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
 * UI管理 业务处理
 *
 */
public class HunanPopSetDialog extends SettingsPopupManager
{
    public static String logTag = "PopSetDialogFactory";
    /**
     * 设备类型与三种拨号方式连接类型标记
     */
    public int deviceType = 0, connectionType = 1;
    /**
     * Static, so every instance shares it: dismiss closes whichever dialog any instance created
     * last, and no dialog is ever stored here for device type 102.
     */
    public static androidx.appcompat.app.AlertDialog currentDialog;
    public Context context;
    /**
     * Stays null until confirm builds it, so the device type 102 path hands null to the callback.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    public LayoutInflater inflater;
    public TextView accountLabel;
    public TextView passwordLabel;
    public View rootView;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText maskInput;
    public EditText gatewayInput;
    public EditText dnsInput;
    public TextView gatewayLabel;
    public TextView dnsLabel;
    public RadioGroup netMethodGroup;
    public EditText        staticIpInput;
    public RadioButton     dhcpRadio;
    public RadioButton     staticIpRadio;
    public RadioButton     pppoeRadio;
    public Callback        callback;

    /**
     * @param context 应用上下文
     * @param deviceType 设备类型
     * @param callback 参数回调
     */
    public HunanPopSetDialog(Context context,int deviceType, Callback callback)
    {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent. Every view must be bound before showDialog() at the end of
        // the constructor uses it.
        rootView = inflater.inflate(R.layout.dialog_netset, null);
        accountLabel = (TextView) rootView.findViewById(R.id.textView_account);
        passwordLabel = (TextView) rootView.findViewById(R.id.textView_password);
        accountInput = (EditText) rootView.findViewById(R.id.editText_account);
            passwordInput = (EditText) rootView.findViewById(R.id.editText_password);
        maskInput = (EditText) rootView.findViewById(R.id.editText_mask);
        gatewayInput = (EditText) rootView.findViewById(R.id.editText_gateway);
        dnsInput = (EditText) rootView.findViewById(R.id.editText_DNS);
        gatewayLabel = (TextView) rootView.findViewById(R.id.textView_gateway);
        dnsLabel = (TextView) rootView.findViewById(R.id.textView_DNS);
        netMethodGroup = (RadioGroup) rootView.findViewById(R.id.netmethod);
        staticIpInput = (EditText) rootView.findViewById(R.id.editText_static_ip);
        dhcpRadio = (RadioButton) rootView.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) rootView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) rootView.findViewById(R.id.radio_PPPOE);
        showDialog();
    }

    @Override
    public void dismiss()
    {
        // Covers the device type 102 path and any call made before a dialog exists.
        if (currentDialog != null)
        {
            currentDialog.dismiss();
        }
    }

    /**
     * 封装JSONObject型自动测速参数
     */
    public JSONObject buildParams()
    {
        // Fixed test parameters: 5 threads, test time 15, method 3. These are the same values
        // showDialog sends for device type 102.
        JSONObject para = new JSONObject();
        try
        {
            para.put("threadnumber", 5);
            para.put("testtime", 15);
            para.put("method", 3);
        }
        catch (JSONException e)
        {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return para;
    }

    /**
     * 设置DHCP时的控件可见性
     */
    public void showDhcpFields()
    {
        Log.v(logTag, "本次选取的是DHCP");
        // DHCP needs no user input, so all ten field views are hidden; the radio buttons are left
        // as they are.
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
     * 恢复上次保存的拨号方式并按设备类型限制可选项
     */
    public void restoreSelection()
    {
        // Reads the last saved type, or 1 when none was saved; confirm stores 1 for DHCP, 2 for
        // PPPoE and 3 for static IP.
        connectionType = DeviceUtils.getIntPref(context, "whichType", 1);
        // Device type 358 offers only DHCP and 375 only PPPoE: the other radio buttons are hidden
        // and the saved choice is overridden, so a saved 3 on a 358 device still opens on DHCP.
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connectionType = 1 ;
        }
        else if (deviceType == 375){
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connectionType = 2;
        }

        // The show*Fields methods are called directly because showDialog attaches the change
        // listener only after this method returns, so check() alone would not update which fields
        // are visible.
        if (connectionType == 1)
        {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpFields();
        }
        else if (connectionType == 2)
        {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeFields();
        }
        else
        {
            // Any value other than 1 or 2, such as a stored 3, selects static IP.
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpFields();
        }
    }

    /**
     * 根据不同拨号方式封装参数提交给轻型sdk
     */
    public void confirm()
    {
        try
        {
            // The checked button decides the config, not connectionType, which is set to match
            // before saveSettings so that the right fields and whichType are stored.
            int checkedRadioButtonId = netMethodGroup.getCheckedRadioButtonId();
            switch (checkedRadioButtonId)
            {
                case R.id.radio_PPPOE: // PPPOE拨号
                    connectionType = 2;
                    // Settings are saved before the config is built, so the entered account and
                    // password persist even if getParamToPPPoe throws.
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_DHCP: // DHCP拨号
                    connectionType = 1;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_STAICIP: // 静态IP
                    connectionType = 3;
                    saveSettings();
                    // Argument order is IP, gateway, mask, DNS.
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(
                            staticIpInput.getText().toString().trim(),
                            gatewayInput.getText().toString().trim(),
                            maskInput.getText().toString().trim(),
                            dnsInput.getText().toString().trim());
                    break;
                // With no button checked, netConfig keeps its earlier value, null on first use,
                // and that value is still passed on below.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure while reading fields or building the config clears netConfig, shows the
            // error toast and returns before setNetWork and the callback.
            netConfig = null;
            e.printStackTrace();
            Log.e(logTag, "参数异常赋值");
            Toast.makeText(context, R.string.key_param_err_order_send_false,Toast.LENGTH_LONG).show();
            return;
        }
        // A failure in setNetWork is only printed; the callback below still receives the built
        // config.
        try
        {
            SpeedTestOpenApi.setNetWork(netConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Once this point is reached, the callback gets the fixed test parameters together with
        // the config.
        JSONObject params = buildParams();
        callback.onApply(params,netConfig);
    }

    /**
     * 展示对话框
     */
    public void showDialog()
    {
        // Device type 102 never shows the dialog. It reports the fixed test parameters at once,
        // from inside the constructor, with netConfig still null. This is why callback must be
        // assigned before showDialog() runs.
        if (deviceType == 102) {
            JSONObject para = new JSONObject();
            try {
                para.put("threadnumber", 5);
                para.put("testtime", 15);
                para.put("method", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onApply(para,netConfig);
        }
        else {
            // Selection is restored before the listener is attached, so restoring does not trigger
            // it.
            restoreSelection();
            netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Any id other than DHCP or PPPoE, including -1 when no button is checked,
                    // shows the static IP fields.
                    switch (group.getCheckedRadioButtonId())
                    {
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
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            // The back key can cancel the dialog, while setCanceledOnTouchOutside(false) below
            // stops a tap outside from closing it.
            builder.setCancelable(true);
            builder.setView(rootView);
            builder.setTitle(R.string.settings);
            builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    // The negative button only logs; the dialog's default button handling closes
                    // it.
                    Log.e(logTag, "点击KEY" + arg1);
                }
            });
            builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    Log.e(logTag, "点击KEY" + arg1);
                    // confirm runs only when DeviceUtils.debounceClick returns true for this
                    // button id.
                    if (DeviceUtils.debounceClick(arg1))
                    {
                        confirm();
                    }
                }
            });
            // Kept in the static field so that dismiss can close it later.
            currentDialog = builder.create();
            currentDialog.setCanceledOnTouchOutside(false);
            currentDialog.show();
        }
    }

    /**
     * 设置PPPoE时的控件可见性
     */
    public void showPppoeFields()
    {
        Log.v(logTag, "本次选取的是PPPoE");
        // Shows the account and password rows and hides every static IP field.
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
        // The inputs are refilled from preferences each time PPPoE is chosen, defaulting to
        // "test", so unsaved edits are replaced when the user switches away and back.
        accountInput.setText(DeviceUtils.getStringPref(context, "Account", "test"));
        passwordInput.setText(DeviceUtils.getStringPref(context, "Password", "test"));
        // Labels are reset here because showStaticIpFields reuses these same two labels for IP and
        // mask.
        accountLabel.setText(R.string.key_pppoe_accounts);
        passwordLabel.setText(R.string.key_pppoe_password);
    }

    /**
     * 将参数保存至配置文件
     */
    public void saveSettings()
    {
        // Only PPPoE (2) and static IP (3) have fields to store; for DHCP (1) or any other value
        // only whichType is written.
        switch (connectionType)
        {
            case 2:
                // These keys match those read back by showPppoeFields.
                DeviceUtils.putStringPref(context, "Account",
                        accountInput.getText().toString().trim());
                DeviceUtils.putStringPref(context, "Password",
                        passwordInput.getText().toString().trim());
                break;
            case 3:
                // These keys match those read back by showStaticIpFields.
                DeviceUtils.putStringPref(context, "staticIP",
                        staticIpInput.getText().toString().trim());
                DeviceUtils.putStringPref(context, "gateway",
                        gatewayInput.getText().toString().trim());
                DeviceUtils.putStringPref(context, "Mask",
                        maskInput.getText().toString().trim());
                DeviceUtils.putStringPref(context, "DNS",
                        dnsInput.getText().toString().trim());
                break;
        }
        // whichType is the value restoreSelection reads the next time the dialog opens.
        DeviceUtils.putIntPref(context, "whichType", connectionType);
    }

    /**
     * 设置静态IP时控件的可见性
     */
    public void showStaticIpFields()
    {
        Log.v(logTag, "本次选取的是静态IP");
        // The account and password labels stay visible and are relabeled below as the IP and mask
        // labels, while the account and password inputs are hidden.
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
        // Stored values are loaded, with fixed defaults when nothing has been saved.
        staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP",
                "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway",
                "192.168.200.254"));
        maskInput.setText(DeviceUtils.getStringPref(context, "Mask",
                "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context, "DNS",
                "114.114.114.114"));
        // For device type 358 the IP and gateway are replaced by fixed values whatever was saved,
        // while mask and DNS keep the stored values.
        if (deviceType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        }
        else if (deviceType == 375){
            // For 375 the same stored values and defaults are read again.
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

/*
 * Shows a network-setup dialog for choosing DHCP, PPPoE or static IP, restoring the last choice
 * and field values from stored preferences. On confirm it saves the inputs and hands a fixed
 * test-parameter JSON plus the built network configuration to the callback. The constructor
 * inflates the views first. Then setup either skips the dialog for device type 102, calling the
 * callback at once with a null configuration, or shows a modal dialog. connectType links
 * restoreSelection, saveInputs and submit, while the radio listener only switches which fields are
 * visible.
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
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerControlDialog extends SettingsPopupManager {

	/**
	 * Static, so dismiss closes the most recently created dialog, whichever instance created it.
	 */
	public static androidx.appcompat.app.AlertDialog dialog;

	public static String TAG = "PopSetDialogFactory";

	public EditText accountEdit;

	public TextView accountLabel;

	public EditText dnsEdit;

	public TextView dnsLabel;

	public EditText gatewayEdit;

	public TextView gatewayLabel;

	public LayoutInflater inflater;

	public Context context;

	/**
	 * Mode code: 1 is DHCP and 2 is PPPoE; any other value is shown as static IP, and submit
	 * writes 3 for static IP.
	 */
	public int connectType = 1;

	public EditText maskEdit;

	/**
	 * Stays null until submit builds it, so the immediate callback in setup for device 102
	 * receives null.
	 */
	public SuperModuleNetSetOpenApi.BaseNetconfigurate netConfig = null;

	public RadioGroup netMethodGroup;

	public EditText passwordEdit;

	public TextView passwordLabel;

	public View dialogView;

	public RadioButton dhcpRadio;
	public RadioButton pppoeRadio;
	public RadioButton staticIpRadio;

	public EditText staticIpEdit;

	public Callback callback;

	public int deviceType = 0;

	/**
	 * bindViews must run before setup, because setup reads the radio group and the input fields.
	 */
	public ServerControlDialog(Context context, int deviceType, Callback callback) {
		this.context = context;
		this.callback = callback;
		this.deviceType =deviceType;
		bindViews();
		setup();
	}

	/**
	 * Rebuilt on every call with the same fixed values; if put fails, the catch only logs, and the
	 * object is returned with whatever keys were already added.
	 */
	public JSONObject buildDefaultParams() {
		JSONObject p = new JSONObject();
		try {
			p.put("threadnumber", 5);
			p.put("testtime",
					15);
			p.put("method", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}

	@Override
	public void dismiss() {
		if (dialog!=null) dialog.dismiss();
	}

	/**
	 * Hides every account, password and static-IP input and label, since DHCP takes no user input.
	 */
	public void showDhcpLayout() {
		Log.v(TAG, "本次选取的是DHCP");

		accountLabel.setVisibility(View.GONE);
		passwordEdit.setVisibility(View.GONE);
		accountEdit.setVisibility(View.GONE);
		passwordLabel.setVisibility(View.GONE);
		maskEdit.setVisibility(View.GONE);
		gatewayEdit.setVisibility(View.GONE);
		dnsEdit.setVisibility(View.GONE);
		gatewayLabel.setVisibility(View.GONE);
		dnsLabel.setVisibility(View.GONE);
		staticIpEdit.setVisibility(View.GONE);
	}

	public void bindViews() {
		dialogView = (inflater = LayoutInflater.from(context)).inflate(
				R.layout.dialog_netset, null);
		accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
		passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
		accountEdit = (EditText) dialogView.findViewById(R.id.editText_account);
		passwordEdit = (EditText) dialogView.findViewById(R.id.editText_password);
		maskEdit = (EditText) dialogView.findViewById(R.id.editText_mask);
		gatewayEdit = (EditText) dialogView.findViewById(R.id.editText_gateway);
		dnsEdit = (EditText) dialogView.findViewById(R.id.editText_DNS);
		gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
		dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);
		netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
		staticIpEdit = (EditText) dialogView.findViewById(R.id.editText_static_ip);
		dhcpRadio=(RadioButton) dialogView.findViewById(R.id.radio_DHCP);
		staticIpRadio=(RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
		pppoeRadio=(RadioButton) dialogView.findViewById(R.id.radio_PPPOE);
	}

	/**
	 *
	 * 根据设备类型决定可选的连接方式（358只用DHCP，375只用PPPoE），并恢复上次的选择
	 */
	public void restoreSelection() {
        // Starts from the saved mode, defaulting to 1. Devices 358 and 375 override it so that
        // their single visible radio button is the one checked.
        connectType = DeviceUtils.getIntPref(context, "whichType", 1);
		if(deviceType == 358){
			dhcpRadio.setVisibility(View.VISIBLE);

			pppoeRadio.setVisibility(View.GONE);
			staticIpRadio.setVisibility(View.GONE);
			connectType = 1;
		}else if(deviceType == 375){
			dhcpRadio.setVisibility(View.GONE);

			pppoeRadio.setVisibility(View.VISIBLE);
			staticIpRadio.setVisibility(View.GONE);
			connectType = 2;
		}

        // Any saved value other than 1 or 2 falls through to static IP; for example, a stored 3
        // lands here.
        if (connectType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpLayout();
        } else if (connectType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeLayout();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpLayout();
        }
    }

	public void showPppoeLayout() {
		Log.v(TAG, "本次选取的是PPPoE");
		accountLabel.setVisibility(View.VISIBLE);
		passwordEdit.setVisibility(View.VISIBLE);
		accountEdit.setVisibility(View.VISIBLE);
		passwordLabel.setVisibility(View.VISIBLE);
		maskEdit.setVisibility(View.GONE);
		gatewayEdit.setVisibility(View.GONE);
		dnsEdit.setVisibility(View.GONE);
		gatewayLabel.setVisibility(View.GONE);
		dnsLabel.setVisibility(View.GONE);
		staticIpEdit.setVisibility(View.GONE);

        // Pre-fills the last saved PPPoE credentials, falling back to the literal test when none
        // are stored.
        accountEdit.setText(DeviceUtils.getStringPref(context, "Account", "test"));
        passwordEdit.setText(DeviceUtils.getStringPref(context, "Password", "test"));

		// These labels are shared with the static-IP layout, which relabels them, so their text
		// must be reset here.
		accountLabel.setText(R.string.key_pppoe_accounts);
		passwordLabel.setText(R.string.key_pppoe_password);
	}

    /**
     * Persists only the fields belonging to the current connectType, then the type itself, so the
     * next restoreSelection reopens in the same mode. For DHCP only the type is saved.
     */
    public void saveInputs() {
		if (connectType == 2) {
            DeviceUtils.putStringPref(context, "Account", accountEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password", passwordEdit.getText().toString().trim());
		} else if (connectType == 3) {
            DeviceUtils.putStringPref(context, "staticIP", staticIpEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway", gatewayEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask", maskEdit.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS", dnsEdit.getText().toString().trim());
		}
        DeviceUtils.putIntPref(context, "whichType", connectType);
	}

    public void submit() {
		try {
			// The checked radio button decides the mode, not the stored connectType. connectType
			// is set first so that saveInputs writes the matching fields.
			switch (this.netMethodGroup.getCheckedRadioButtonId()) {
			case R.id.radio_DHCP:
				this.connectType = 1;
                saveInputs();
				netConfig = SuperModuleNetSetOpenApi.getParamToDHCP();
				break;
			case R.id.radio_PPPOE:
				this.connectType = 2;
                saveInputs();
				netConfig = SuperModuleNetSetOpenApi.getParamToPPPoe(
						accountEdit.getText().toString().trim(),
						passwordEdit.getText().toString().trim());
				break;
			case R.id.radio_STAICIP:
				this.connectType = 3;
				saveInputs();
				netConfig = SuperModuleNetSetOpenApi.getParamToStaticIP(
						staticIpEdit.getText().toString().trim(),
						maskEdit.getText().toString().trim(),
						gatewayEdit.getText().toString().trim(),
						dnsEdit.getText().toString().trim());
				break;
			}
		} catch (Exception e) {
			netConfig = null;
			e.printStackTrace();
			Log.e(TAG, "参数异常赋值");
			Toast.makeText(context, R.string.key_param_err_order_send_false,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only on success. If no case matched, netConfig keeps its previous value, which
		// is null on first use.
		JSONObject p = buildDefaultParams();
		callback.onApply(p, netConfig);
	}

	public void setup() {
		// Device type 102 gets no dialog: the callback runs at once, still inside the constructor,
		// with default parameters and a null configuration.
		if (deviceType == 102) {
			JSONObject p = buildDefaultParams();
			callback.onApply(p, netConfig);
		} else {
			restoreSelection();
			// Registered after restoreSelection, so the initial check made there does not fire
			// this listener. Later taps only switch layouts; connectType changes only in submit.
			netMethodGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkId) {
							int checkedRadioButtonId = group.getCheckedRadioButtonId();
							if (checkedRadioButtonId == R.id.radio_DHCP) {
								showDhcpLayout();
							} else if (checkedRadioButtonId == R.id.radio_PPPOE) {
								showPppoeLayout();
							} else {
								showStaticIpLayout();
							}
						}
					});
			androidx.appcompat.app.AlertDialog.Builder dialogBuild = new androidx.appcompat.app.AlertDialog.Builder(
					context);
			// The created dialog below overrides this flag, so the back key and outside taps do
			// not close it.
			dialogBuild.setCancelable(true);
			dialogBuild.setView(dialogView);
		
			dialogBuild.setTitle(R.string.settings);
			dialogBuild.setNegativeButton(R.string.key_canncel_exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e(TAG, "点击KEY" + which);
							callback.onCancel();
						}
					});
			dialogBuild.setPositiveButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Log.e(TAG, "点击KEY" + which);
							// submit runs only when DeviceUtils.debounceClick returns true for
							// this click.
							if (DeviceUtils.debounceClick(which))
								submit();
						}
					});

			// Kept in the static field so that dismiss can reach it later.
			dialog = dialogBuild.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	public void showStaticIpLayout() {
		Log.v(TAG, "本次选取的是静态IP");
		// Reuses the account and password labels as the IP and subnet-mask captions, while the
		// PPPoE edit fields stay hidden.
		accountLabel.setVisibility(View.VISIBLE);
		passwordLabel.setVisibility(View.VISIBLE);
		gatewayLabel.setVisibility(View.VISIBLE);
		dnsLabel.setVisibility(View.VISIBLE);
		passwordEdit.setVisibility(View.GONE);
		accountEdit.setVisibility(View.GONE);
		maskEdit.setVisibility(View.VISIBLE);
		gatewayEdit.setVisibility(View.VISIBLE);
		dnsEdit.setVisibility(View.VISIBLE);
		staticIpEdit.setVisibility(View.VISIBLE);

		accountLabel.setText("IP：");
		passwordLabel.setText(R.string.key_subMask);

		staticIpEdit.setText(DeviceUtils.getStringPref(context, "staticIP","192.168.200.5"));
		gatewayEdit.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
		maskEdit.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
		dnsEdit.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));


		// For device 358 the saved IP and gateway are replaced with fixed addresses, while mask
		// and DNS keep their loaded values.
		if(deviceType == 358){
			staticIpEdit.setText("192.168.2.221");
			gatewayEdit.setText("192.168.2.1");

		}else if(deviceType == 375){

			staticIpEdit.setText(DeviceUtils.getStringPref(context, "staticIP","192.168.200.5"));
			gatewayEdit.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
			maskEdit.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
			dnsEdit.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));

		}
	}
}

/*
 * Builds and shows a settings dialog for a network speed test as soon as the object is
 * constructed, then turns the user's choices into test parameters. The constructor inflates the
 * layout and looks up every view. showDialog then loads stored preferences into those views, wires
 * the radio group and shows the dialog. The radio group picks DHCP, static IP or PPPoE, and each
 * show method toggles which input rows are visible and fills them from preferences. The positive
 * button runs applyAndStart, which clamps thread count and test time, saves preferences, sends the
 * network configuration and hands the results to the callback.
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

public class NetConfigDialogFactory extends SettingsPopupManager {

	public TextView urlLabel;
	public EditText urlEdit;
	public View dialogView;
	public TextView accountLabel;
	public TextView passwordLabel;
	public EditText accountEdit;
	public EditText passwordEdit;
	public EditText maskEdit;
	public EditText gatewayEdit;
	public EditText dnsEdit;
	public TextView gatewayLabel;
	public TextView dnsLabel;
	public RadioGroup netMethodGroup;
	public RadioButton dhcpRadio;
	public RadioButton staticIpRadio;
	public RadioButton pppoeRadio;
	public EditText staticIpEdit;
	public TextView testTimeLabel;
	public TextView threadNumLabel;
	public EditText threadNumEdit;
	public EditText testTimeEdit;
	public LayoutInflater inflater;
	/**
	 * Static, so every instance shares one dialog and dismiss closes whichever was created last.
	 */
	public static AlertDialog dialog;
	public Context context;
	public static String TAG = "PopSetDialogFactory";
	/**
	 * Only the values 358 and 375 are acted on, in loadSettings and showStaticIpFields; any other
	 * value leaves the radio buttons' visibility and the stored method as they are.
	 */
	public int dialogType = 0;// 保存弹出类型

	/**
	 * 1 means DHCP, 2 PPPoE and 3 static IP, matching the radio branches in applyAndStart;
	 * loadSettings treats any other stored value as static IP.
	 */
	public int netType = 1;// 记录当前选取的网络设置方式
	/**
	 * Read from the whichUnit preference in loadSettings and passed on unchanged by buildParams.
	 */
	public String unit = "";// 用于标记带宽单位（兆或KB）
	public int threadNumber = 5;// 用于记录线程数
	public int testTime = 20;// 用于记录测试时长（单位秒）
	/**
	 * Set to null when building fails or the URL is empty; otherwise it holds the configuration
	 * passed to setNetWork and to the callback.
	 */
	public SpeedTestOpenApi.Netconfigurate netConfig = null;// 用于存放测试参数

	public Callback resultListener; // 用于接收该定制设置对应确定或取消时 的返回结果

	/**
	 * 关闭设置对话框
	 */
	@Override
	public void dismiss() {
		// Null until showDialog has created a dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 本地构造函数
	 * 
	 * @param context
	 * @param resultListener
	 */
	public NetConfigDialogFactory(Context context, int type, Callback resultListener) {
		super();
		this.context = context;
		this.resultListener = resultListener;
		this.dialogType = type;
		inflater = LayoutInflater.from(context);
		// Inflated without a parent because the AlertDialog builder supplies the container in
		// showDialog.
		dialogView = inflater.inflate(R.layout.dialog_set_updown_factory, null);
		this.urlLabel = (TextView) dialogView.findViewById(R.id.textView_url);
		this.accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
		this.passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
		this.accountEdit = (EditText) dialogView.findViewById(R.id.editText_account);
		this.passwordEdit = (EditText) dialogView.findViewById(R.id.editText_password);
		this.urlEdit = (EditText) dialogView.findViewById(R.id.editText_URL);
		this.maskEdit = (EditText) dialogView.findViewById(R.id.editText_mask);
		this.gatewayEdit = (EditText) dialogView.findViewById(R.id.editText_gateway);
		this.dnsEdit = (EditText) dialogView.findViewById(R.id.editText_DNS);
		this.gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
		this.dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);
		this.netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
		this.staticIpEdit = (EditText) dialogView.findViewById(R.id.editText_static_ip);
		this.dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
		this.staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
		this.pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);

		this.testTimeLabel = (TextView) dialogView.findViewById(R.id.textview_testtime);
		this.threadNumLabel = (TextView) dialogView.findViewById(R.id.textview_openThreadNum);
		this.threadNumEdit = (EditText) dialogView.findViewById(R.id.editText_threadnumber);
		this.testTimeEdit = (EditText) dialogView.findViewById(R.id.editText_testtime);

		// All view fields must be assigned before this call, because showDialog reads and writes
		// them through loadSettings.
		showDialog();
	}

	/**
	 * Thread number and test time come from the fields, so they hold clamped values only after
	 * applyAndStart has read them. If a put throws JSONException, the keys added before it remain
	 * and that partial object is returned.
	 */
	public JSONObject buildParams() {
		JSONObject theResult = new JSONObject();

		try {
			theResult.put("unit", unit);
			theResult.put("threadnumber", threadNumber);
			theResult.put("testtime", testTime);
			theResult.put("url", this.urlEdit.getText().toString().trim());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return theResult;
	}

	/**
	 * 设置DHCP时需要显示的元素
	 */
	public void showDhcpFields() {
		// DHCP needs no extra input, so the account, password, mask, gateway, DNS and static IP
		// rows are all hidden; the URL, thread and time rows are not touched.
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

	/**
	 * 加载保存的设置
	 */
	public void loadSettings() {

		// The defaults apply only when a preference is missing: Mbps, 5 threads and 20 seconds.
		unit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
		threadNumber = DeviceUtils.getIntPref(context, "threadnumber", 5);
		testTime = DeviceUtils.getIntPref(context, "testtime", 20);
		// Appending an empty string turns the int into text; setText with a bare int would be
		// taken as a string resource id.
		testTimeEdit.setText(testTime + "");
		threadNumEdit.setText(threadNumber + "");
		urlEdit.setText(DeviceUtils.getStringPref(context, "UrlKey", "http://192.168.15.200:8080/1.rar"));
		// Method saved by the last applyAndStart; the two dialog types below override it.
		netType = DeviceUtils.getIntPref(context, "whichType", 1);

		// Type 358 shows only the DHCP button and forces DHCP, and type 375 shows only PPPoE and
		// forces PPPoE, so the stored choice is ignored for these types.
		if (dialogType == 358) {
			dhcpRadio.setVisibility(View.VISIBLE);
			pppoeRadio.setVisibility(View.GONE);
			staticIpRadio.setVisibility(View.GONE);
			netType = 1;
		} else if (dialogType == 375) {
			dhcpRadio.setVisibility(View.GONE);
			pppoeRadio.setVisibility(View.VISIBLE);
			staticIpRadio.setVisibility(View.GONE);
			netType = 2;
		}

		// These check calls run before showDialog registers the change listener, so the matching
		// show method is called directly to set the rows. Example: a stored whichType of 3 checks
		// the static IP button and calls showStaticIpFields.
		if (netType == 1) {
			netMethodGroup.check(R.id.radio_DHCP);
			showDhcpFields();
		} else if (netType == 2) {
			netMethodGroup.check(R.id.radio_PPPOE);
			showPppoeFields();
		} else {
			netMethodGroup.check(R.id.radio_STAICIP);
			showStaticIpFields();
		}
	}

	/**
	 * 防止用户输入超出范围的值
	 * 
	 * @return
	 */
	public int readTestTime() {

		// Empty text falls back to Constant.TEST_TIME before parsing.
		String testTimeStr = this.testTimeEdit.getText().toString().trim();
		if (testTimeStr.isEmpty())
			testTimeStr = Constant.TEST_TIME + "";
		int tmp;
		try {
			tmp = Integer.parseInt(testTimeStr);
		} catch (NumberFormatException e) {
			// parseInt fails on non-digits or on a digit string too large for int. The latter
			// becomes Integer.MAX_VALUE and is clamped to 30, the former becomes 0 and is clamped
			// to 1. Example: "99999999999" yields 30 and "abc" yields 1, while "-4" parses and is
			// raised to 1.
			tmp = testTimeStr.matches("\\d+") ? Integer.MAX_VALUE : 0;
		}
		// The accepted range is 1 to 30 inclusive; an out-of-range value is written back to the
		// field so the dialog shows the value actually used, and a toast names the limit.
		if (tmp < 1) {
			this.testTimeEdit.setText("1");
			Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();// 测试时长不能少于1秒！
			return 1;
		}

		else if (tmp > 30) {
			this.testTimeEdit.setText("30");
			Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();// 测试时长不能长于30秒！
			return 30;
		}

		else {
			return tmp;
		}
	}

	/**
	 * 防止用户输入超出范围的值
	 * 
	 * @return
	 */
	public int readThreadNumber() {

		// Same parsing and 1 to 30 clamping as readTestTime, with an empty field treated as 5
		// threads. Example: "45" returns 30 and the field is rewritten to 30.
		String threadNumberStr = this.threadNumEdit.getText().toString().trim();
		if (threadNumberStr.isEmpty())
			threadNumberStr = "5";
		int tmp;
		try {
			tmp = Integer.parseInt(threadNumberStr);
		} catch (NumberFormatException e) {
			tmp = threadNumberStr.matches("\\d+") ? Integer.MAX_VALUE : 0;
		}
		if (tmp < 1) {
			this.threadNumEdit.setText("1");
			Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();// 测试并发线程数不能小于1！
			return 1;
		}

		else if (tmp > 30) {
			this.threadNumEdit.setText("30");
			Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();// 测试并发线程数不能大于30！
			return 30;
		}

		else {
			return tmp;
		}
	}

	public void applyAndStart() {

		// Both reads run first so that saveSettings below stores the clamped values.
		threadNumber = readThreadNumber();// 更新测试线程数
		testTime = readTestTime();// 更新测试时间参数

		// 构建测试参数
		try {
			// Each branch sets netType before saveSettings, because saveSettings picks which extra
			// fields to store by netType. If no button is checked, nothing is saved and netConfig
			// keeps its previous value.
			switch (this.netMethodGroup.getCheckedRadioButtonId()) {
				case R.id.radio_DHCP:
					this.netType = 1;
					saveSettings();
					this.netConfig = SpeedTestOpenApi.getParamToDHCP();
					break;
				case R.id.radio_STAICIP:
					this.netType = 3;
					saveSettings();
					this.netConfig = SpeedTestOpenApi.getParamToStaticIP(this.staticIpEdit.getText().toString().trim(),
							this.gatewayEdit.getText().toString().trim(), this.maskEdit.getText().toString().trim(), this.dnsEdit.getText().toString().trim());
					break;
				case R.id.radio_PPPOE:
					this.netType = 2;
					saveSettings();
					this.netConfig = SpeedTestOpenApi.getParamToPPPoe(this.accountEdit.getText().toString().trim(), this.passwordEdit.getText().toString().trim());
					break;
				default:
					break;
			}

		} catch (Exception e) {
			// Any exception thrown while building clears netConfig and stops here, so the callback
			// is not called.
			this.netConfig = null;
			e.printStackTrace();
			Log.e(TAG, "参数异常赋值");
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();// 参数异常，指令发送失败！
			return;
		}

		// This check runs after saveSettings, so an empty URL has already been stored; the
		// callback is not called.
		if (this.urlEdit.getText().toString().trim().isEmpty()) {
			this.netConfig = null;
			Toast.makeText(context, R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();// URL不能为空！
			Log.e(TAG, "参数异常赋值");
			return;
		}
		// A failure from setNetWork is only printed, so the callback below still runs.
		try {
			// 向测试项目下发参数
			SpeedTestOpenApi.setNetWork(this.netConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback receives the JSON with unit, thread count, test time and URL, together with
		// the configuration built above.
		JSONObject theResult = buildParams();
		resultListener.onApply(theResult, this.netConfig);

	}

	/**
	 * 启动Dialog
	 */
	public void showDialog() {

		loadSettings();

		Log.e(TAG, "SeviceIPandPort ===========" + SettingsPopupManager.region);
		// Any id other than DHCP or PPPoE, including -1 when the group is cleared, reaches the
		// static IP rows through the default label.
		netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radio_DHCP:
						showDhcpFields();
						break;
					case R.id.radio_STAICIP:
					default:
						showStaticIpFields();
						break;
					case R.id.radio_PPPOE:
						showPppoeFields();
						break;
				}

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setView(this.dialogView);// 设置dialog显示内容
		builder.setTitle(R.string.settings);// 设置标题
		// Cancel only logs; nothing is saved and the callback is not invoked.
		builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() { // 取消
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e(TAG, "点击KEY" + which);
			}
		});// 设置取消按钮

		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() { // 设置
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e(TAG, "点击KEY" + which);
					// applyAndStart runs only when DeviceUtils.debounceClick returns true for this
					// button id.
					if (DeviceUtils.debounceClick(which))
					applyAndStart();
			}
		});// 确定按钮

		dialog = builder.create(); // 生成dialog
		// Touches outside no longer close the dialog, while setCancelable above still lets the
		// back key cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();// 显示dialog
	}

	/**
	 * 设置PPPOE时需要显示的元素
	 */
	public void showPppoeFields() {
		// Account and password are refilled from the Account and Password preferences every time
		// PPPoE is selected, replacing any typed text. The labels are reset because
		// showStaticIpFields reuses them for IP and mask.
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
		accountEdit.setText(DeviceUtils.getStringPref(context, "Account", "test"));
		passwordEdit.setText(DeviceUtils.getStringPref(context, "Password", "test"));
		accountLabel.setText(R.string.key_pppoe_accounts);
		passwordLabel.setText(R.string.key_pppoe_password);// 这是PPPOE密码
	}

	/**
	 * 向SharedPref中写入数据
	 */
	public void saveSettings() {

		// Thread count, time and URL are stored for every method. netType 2 adds the PPPoE account
		// and password, 3 adds the four static fields, and 1 adds nothing. whichType is written
		// last and is what loadSettings reads back.
		DeviceUtils.putIntPref(context, "threadnumber", threadNumber);
		DeviceUtils.putIntPref(context, "testtime", testTime);
		DeviceUtils.putStringPref(context, "UrlKey", this.urlEdit.getText().toString().trim());
		if (this.netType == 2) {
			DeviceUtils.putStringPref(context, "Account", this.accountEdit.getText().toString().trim());
			DeviceUtils.putStringPref(context, "Password", this.passwordEdit.getText().toString().trim());
		} else if (this.netType == 3) {
			DeviceUtils.putStringPref(context, "staticIP", this.staticIpEdit.getText().toString().trim());
			DeviceUtils.putStringPref(context, "gateway", this.gatewayEdit.getText().toString().trim());
			DeviceUtils.putStringPref(context, "Mask", this.maskEdit.getText().toString().trim());
			DeviceUtils.putStringPref(context, "DNS", this.dnsEdit.getText().toString().trim());
		}
		DeviceUtils.putIntPref(context, "whichType", this.netType);
	}

	/**
	 * 设置静态IP时需要显示的元素
	 */
	public void showStaticIpFields() {
		// Static IP reuses accountLabel as the IP caption and passwordLabel as the subnet mask
		// caption, while hiding the account and password inputs themselves.
		Log.v(TAG, "本次选取的是静态IP");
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
		passwordLabel.setText(R.string.key_subMask);// 这是子网掩码
		// Each field is reloaded from preferences, so switching back to static IP discards unsaved
		// edits.
		staticIpEdit.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
		gatewayEdit.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
		maskEdit.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
		dnsEdit.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
		// Type 358 replaces the stored IP and gateway with fixed values but keeps the stored mask
		// and DNS. Type 375 reads the same preferences again, giving the same result as the lines
		// above.
		if (this.dialogType == 358) {
			staticIpEdit.setText("192.168.2.221");
			gatewayEdit.setText("192.168.2.1");
		} else if (this.dialogType == 375) {
			staticIpEdit.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
			gatewayEdit.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
			maskEdit.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
			dnsEdit.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
		}
	}
}

/*
 * Shows a settings dialog for a network speed test, where the user picks how the device connects
 * (DHCP, PPPoE or static IP) and enters test values, then hands the resulting configuration to a
 * callback. The constructor inflates the layout and looks up every view. showDialog then hides
 * rows by RegionConfig.regionCode, fills the fields from stored preferences through loadSettings,
 * attaches the radio listeners and shows the dialog. Choosing a connection radio swaps the visible
 * rows through the three show*Mode methods; the PPPoE and static IP ones also refill their fields
 * from preferences. The positive button runs startTest, which clamps the numeric inputs, saves
 * through saveSettings, builds the network configuration and a JSON parameter object, and passes
 * both to the callback.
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

public class SettingsDialog extends SettingsPopupManager {
    /**
     * Static, so every instance shares it: each showDialog overwrites it with the newest dialog,
     * and dismiss() closes whichever one was stored last.
     */
    public static androidx.appcompat.app.AlertDialog dialog;
    public static String TAG = "PopSetDialogFactory";
    public View dialogView;
    public RadioGroup netMethodGroup;
    public RadioButton dhcpRadio;
    public RadioButton pppoeRadio;
    public RadioButton staticIpRadio;
    public EditText staticIpInput;
    public EditText accountInput;
    public EditText passwordInput;
    public TextView accountLabel;
    public TextView passwordLabel;
    public TextView urlLabel;
    public EditText urlInput;
    public EditText gatewayInput;
    public TextView dnsLabel;
    public TextView gatewayLabel;
    public EditText dnsInput;
    public EditText maskInput;
    public TextView testTimeLabel;
    public TextView threadNumLabel;
    public EditText threadNumInput;
    public EditText testTimeInput;
    public RadioGroup speedUnitGroup;
    public TextView speedUnitText;
    public TextView speedUnitTitle;
    public RadioButton mbpsRadio;
    public RadioButton kbpsRadio;
    public EditText gongDanAccountInput;
    public TextView gongDanAccountLabel;
    public EditText gongDanPasswordInput;
    public TextView gongDanPasswordLabel;
    /**
     * Compared with 358 and 375 in loadSettings and showStaticIpMode; any other value leaves the
     * three connection radios untouched.
     */
    public int deviceType = 0;// DeviceType
    /**
     * Set by startTest from the checked connection radio. It becomes null after a failed build or
     * an empty URL, and is passed to the callback as is.
     */
    public SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Stays empty until loadSettings reads the stored unit, which defaults to Mbps; buildParams
     * sends it only for regions other than 1200001 and 310000.
     */
    public String speedUnit = "";
    /**
     * These defaults match the preference defaults in loadSettings, so they hold 5 and 20 until
     * the first load replaces them.
     */
    public int threadNumber = 5;
    public int testTime = 20;
    public int connType = 1;// 1 DHCP, 2 PPPoE, 3 static IP
    public Context context;
    public LayoutInflater inflater;
    public Callback callback;

    /**
     * Builds and shows the dialog at once, so the caller needs no further call; the callback hears
     * back only after a successful apply.
     */
    public SettingsDialog(Context context, int deviceType, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceType = deviceType;
        this.inflater = LayoutInflater.from(context);
        this.dialogView = inflater.inflate(R.layout.dialog_set, null);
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
        dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
        staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
        pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);
        testTimeLabel = (TextView) dialogView.findViewById(R.id.textview_testtime);
        threadNumLabel = (TextView) dialogView.findViewById(R.id.textview_openThreadNum);
        threadNumInput = (EditText) dialogView.findViewById(R.id.editText_threadnumber);
        testTimeInput = (EditText) dialogView.findViewById(R.id.editText_testtime);
        speedUnitTitle = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
        // Uses the same view id as speedUnitTitle, so both fields refer to one view and hiding
        // either hides the other.
        speedUnitText = (TextView) dialogView.findViewById(R.id.text_speedUnitSet);
        speedUnitGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_uint_set);
        mbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_Mbps);
        kbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_KBps);
        // work order account and password
        gongDanAccountLabel = (TextView) dialogView.findViewById(R.id.textView_GongDanAccount);
        gongDanAccountInput = (EditText) dialogView.findViewById(R.id.editText_GongDanAccount);
        gongDanPasswordLabel = (TextView) dialogView.findViewById(R.id.textView_GongDanPassword);
        gongDanPasswordInput = (EditText) dialogView.findViewById(R.id.editText_GongDanPassword);
        // Every view must be looked up before this call, because showDialog() immediately reads
        // from and writes to them.
        showDialog();
    }

    /**
     * Region visibility is applied first so that loadSettings can then narrow it per connection
     * mode. Both listeners are attached after the first load, which is why loadSettings also calls
     * the matching show*Mode itself.
     */
    public void showDialog() {
        applyTypeVisibility();
        loadSettings();
        Log.e(TAG, "SeviceIPandPort ===========" + region);
        // Persists the choice at once, so the unit stays saved even if the dialog is then
        // cancelled.
        speedUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.id_Mbps) {
                    DeviceUtils.putStringPref(context, "whichUnit", "Mbps");
                    speedUnit = "Mbps";
                } else if (radioButtonId == R.id.id_KBps) {
                    DeviceUtils.putStringPref(context, "whichUnit", "KB/s");
                    speedUnit = "KB/s";
                }
            }
        });
        // Any checked id other than DHCP or PPPoE, the static IP radio included, falls through to
        // the static IP layout.
        netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.radio_DHCP) {
                    showDhcpMode();
                } else if (radioButtonId == R.id.radio_PPPOE) {
                    showPppoeMode();
                } else {
                    showStaticIpMode();
                }
            }
        });
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // The back key can still cancel the dialog, while setCanceledOnTouchOutside(false) below
        // stops taps outside it from doing so.
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle(R.string.settings);
        // Only logs; the builder's button closes the dialog without saving anything.
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e(TAG, "点击KEY" + i);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e(TAG, "点击KEY" + i);
                // startTest runs only when DeviceUtils.debounceClick accepts this button index.
                // The builder's button closes the dialog after the click either way, so a rejected
                // or failed start leaves it closed with at most a toast.
                if (DeviceUtils.debounceClick(i)) {
                    startTest();
                }
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Works through the shared static dialog, so it does nothing before any dialog was created.
     */
    @Override
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Builds region-specific extra parameters for the callback from connType, speedUnit,
     * threadNumber and testTime, so startTest calls it only after setting them. A JSONException
     * stops the filling, and the object is returned with whatever keys were already put.
     */
    public JSONObject buildParams() {
        JSONObject obj = new JSONObject();
        try {
            if (RegionConfig.regionCode == 1200001) {
                // In region 1200001 a PPPoE connection sends the PPPoE credentials with diatype 1.
                // DHCP or static IP sends the work order account and password with diatype 0,
                // matching the rows setGongDanVisibility shows in those modes.
                if (connType == 2) {
                    obj.put("name", accountInput.getText().toString().trim());
                    obj.put("password", passwordInput.getText().toString().trim());
                    obj.put("diatype", 1);
                } else {
                    obj.put("name", gongDanAccountInput.getText().toString().trim());
                    obj.put("password", gongDanPasswordInput.getText().toString().trim());
                    obj.put("diatype", 0);
                }
            } else if (RegionConfig.regionCode == 310000) {
                // no extra parameters for this region
            } else {
                obj.put("unit", speedUnit);
                obj.put("threadnumber", threadNumber);
                obj.put("testtime", testTime);
                obj.put("url", urlInput.getText().toString().trim());
                // The work order account field is sent as TaskInfoID; in region 510000 its label
                // is set to the sheet number string.
                obj.put("TaskInfoID", gongDanAccountInput.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Hides both the PPPoE and the static IP rows, which share the account and password labels. In
     * region 1200001 it also shows the work order rows and keeps the URL, time and thread rows
     * hidden.
     */
    public void showDhcpMode() {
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
        setGongDanVisibility(View.VISIBLE);
    }

    public void loadSettings() {
        // The unit listener is already attached when this runs from a later show, but on the first
        // showDialog() it is not. The check() calls below therefore fire the listener only on later
        // loads, and then they write the same value back.
        speedUnit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
        if ("KB/s".equals(speedUnit)) {
            speedUnitGroup.check(R.id.id_KBps);
        } else {
            speedUnitGroup.check(R.id.id_Mbps);
        }
        // Stored numbers are already within 1..30, because startTest clamps them before
        // saveSettings stores them.
        threadNumber = DeviceUtils.getIntPref(context, "threadnumber", 5);
        testTime = DeviceUtils.getIntPref(context, "testtime", 20);
        testTimeInput.setText("" + testTime);
        threadNumInput.setText("" + threadNumber);
        // A fixed URL is used when none is stored; startTest refuses to apply an empty field.
        urlInput.setText(DeviceUtils.getStringPref(context, "UrlKey", "http://192.168.15.200:8080/1.rar"));
        connType = DeviceUtils.getIntPref(context, "whichType", 1);
        // Device type 358 offers only DHCP and 375 only PPPoE: the other radios are hidden and the
        // stored type is overridden. For example, a stored 3 on a 375 device still opens in PPPoE
        // mode.
        if (deviceType == 358) {
            dhcpRadio.setVisibility(View.VISIBLE);
            pppoeRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 1;
        } else if (deviceType == 375) {
            dhcpRadio.setVisibility(View.GONE);
            pppoeRadio.setVisibility(View.VISIBLE);
            staticIpRadio.setVisibility(View.GONE);
            connType = 2;
        }
        // On the first show the connection listener is not attached yet, so check() alone would
        // not change the rows; the direct show*Mode call does.
        if (connType == 1) {
            netMethodGroup.check(R.id.radio_DHCP);
            showDhcpMode();
        } else if (connType == 2) {
            netMethodGroup.check(R.id.radio_PPPOE);
            showPppoeMode();
        } else {
            netMethodGroup.check(R.id.radio_STAICIP);
            showStaticIpMode();
        }
        String account = DeviceUtils.getStringPref(context, "tianjinName", "00000000000");
        String password = DeviceUtils.getStringPref(context, "tianjinPassword", "00000000");
        gongDanAccountInput.setText(account);
        gongDanPasswordInput.setText(password);
        // These run last, so the unit controls end hidden whatever applyTypeVisibility set for
        // them; speedUnitText and speedUnitTitle are the same view.
        speedUnitGroup.setVisibility(View.GONE);
        speedUnitText.setVisibility(View.GONE);
    }

    /**
     * Returns the test time clamped to 1..30, rewriting the field and showing a toast whenever it
     * clamps. Example: 45 becomes 30, and 0 or -3 becomes 1. An empty field takes
     * RegionConfig.defaultTestTime, which is clamped the same way.
     */
    public int getTestTime() {
        int times = 1;
        String stringTest = testTimeInput.getText().toString().trim();
        if (stringTest.isEmpty()) {
            stringTest = "" + RegionConfig.defaultTestTime;
        }
        // Digits too large for an int are clamped to 30 below; other unparsable text becomes 1.
        try {
            times = Integer.parseInt(stringTest);
        } catch (NumberFormatException e) {
            times = stringTest.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        if (times < 1) {
            times = 1;
            testTimeInput.setText("1");
            Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        } else if (times > 30) {
            times = 30;
            testTimeInput.setText("30");
            Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        }
        return times;
    }

    /**
     * Same rules as getTestTime, but an empty field counts as 5. "12abc" becomes 1 because it is
     * not all digits, and "99999999999" overflows to Integer.MAX_VALUE and then becomes 30.
     */
    public int getThreadNumber() {
        String stringNum = threadNumInput.getText().toString().trim();
        if (stringNum.isEmpty()) {
            stringNum = "5";
        }
        int etIt;
        try {
            etIt = Integer.parseInt(stringNum);
        } catch (NumberFormatException e) {
            etIt = stringNum.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        if (etIt < 1) {
            etIt = 1;
            threadNumInput.setText("1");
            Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (etIt > 30) {
            etIt = 30;
            threadNumInput.setText("30");
            Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return etIt;
    }

    /**
     * Reads the view controls, saves them and passes the network configuration to the callback
     */
    public void startTest() {
        // Both values are read before the switch because saveSettings stores these fields, not the
        // raw inputs; each getter may show its own toast.
        threadNumber = getThreadNumber();
        testTime = getTestTime();
        try {
            // If no radio is checked, no case runs, so nothing is saved and netConfig keeps its
            // earlier value.
            switch (netMethodGroup.
                    getCheckedRadioButtonId()) {
                case R.id.radio_DHCP:
                    connType = 1;
                    // Settings are saved before the configuration is built, so they persist even
                    // if the build below throws.
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToDHCP();
                    break;
                case R.id.radio_PPPOE:
                    connType = 2;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToPPPoe(
                            accountInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim());
                    break;
                case R.id.radio_STAICIP:
                    connType = 3;
                    saveSettings();
                    netConfig = SpeedTestOpenApi.getParamToStaticIP(
                            staticIpInput.getText().toString().trim(),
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
        // The URL is required in every region, even where applyTypeVisibility hides its field. An
        // empty value has already been stored by saveSettings above.
        if (urlInput.getText().toString().trim().isEmpty()) {
            netConfig = null;
            Toast.makeText(context, R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();
            Log.e(TAG, "参数异常赋值");
            return;
        }
        try {
            // A failure to apply the network settings is only printed, and the callback still runs
            // with netConfig.
            SpeedTestOpenApi.setNetWork(netConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject obj = buildParams();
        callback.onApply(obj, netConfig);
    }

    /**
     * Reloads the stored PPPoE account and password each time, replacing anything typed before the
     * mode switch. The labels get PPPoE texts because static IP mode reuses them. In region
     * 1200001 the work order rows are hidden, since buildParams then sends the PPPoE credentials.
     */
    public void showPppoeMode() {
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
        setGongDanVisibility(View.GONE);
    }

    /**
     * Common values are always stored. PPPoE credentials are stored only when connType is 2 and
     * static IP values only when it is 3, so choosing DHCP keeps the earlier PPPoE and static
     * values for the next load.
     */
    public void saveSettings() {
        DeviceUtils.putIntPref(context, "threadnumber", threadNumber);
        DeviceUtils.putIntPref(context, "testtime", testTime);
        DeviceUtils.putStringPref(context, "UrlKey", urlInput.getText().toString().trim());
        DeviceUtils.putStringPref(context, "tianjinName", gongDanAccountInput.getText().toString().trim());
        DeviceUtils.putStringPref(context, "tianjinPassword", gongDanPasswordInput.getText().toString().trim());
        if (connType == 2) {
            DeviceUtils.putStringPref(context, "Account", accountInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Password", passwordInput.getText().toString().trim());
        } else if (connType == 3) {
            DeviceUtils.putStringPref(context, "staticIP", staticIpInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "gateway", gatewayInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "Mask", maskInput.getText().toString().trim());
            DeviceUtils.putStringPref(context, "DNS", dnsInput.getText().toString().trim());
        }
        DeviceUtils.putIntPref(context, "whichType", connType);
    }

    /**
     * Reuses the account label for the IP row and the password label for the subnet mask row, and
     * hides the PPPoE inputs. The four static fields come from preferences with fixed defaults.
     */
    public void showStaticIpMode() {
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
        staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
        maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
        dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        // Device type 358 always gets these fixed IP and gateway values, replacing the stored ones
        // just loaded.
        if (deviceType == 358) {
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (deviceType == 375) {
            staticIpInput.setText(DeviceUtils.getStringPref(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(DeviceUtils.getStringPref(context, "gateway", "192.168.200.254"));
            maskInput.setText(DeviceUtils.getStringPref(context, "Mask", "255.255.255.0"));
            dnsInput.setText(DeviceUtils.getStringPref(context, "DNS", "114.114.114.114"));
        }
        setGongDanVisibility(View.VISIBLE);
    }

    /**
     * Each region selects a visibility set for the four groups of setLayoutVisibility. For
     * example, 1200001 shows only the work order account and password rows, while unmatched
     * regions show the URL, time, unit and thread rows but no work order rows.
     */
    public void applyTypeVisibility() {
        if (RegionConfig.regionCode == 510000) {
            setLayoutVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
            // Region 510000 shows the work order account row under the sheet number label;
            // buildParams sends its value as TaskInfoID.
            gongDanAccountLabel.setText(R.string.key_sheetnumer);
        } else if (RegionConfig.regionCode == 440000) {
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (RegionConfig.regionCode == 1200001) {
            setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        } else {
            setLayoutVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * visibility1 covers the URL, test time and unit controls, visibility2 the thread number,
     * visibility3 the work order account and visibility4 the work order password.
     */
    public void setLayoutVisibility(int visibility1, int visibility2, int visibility3, int visibility4) {
        urlLabel.setVisibility(visibility1);
        urlInput.setVisibility(visibility1);
        testTimeLabel.setVisibility(visibility1);
        testTimeInput.setVisibility(visibility1);
        speedUnitGroup.setVisibility(visibility1);
        speedUnitTitle.setVisibility(visibility1);
        threadNumLabel.setVisibility(visibility2);
        threadNumInput.setVisibility(visibility2);
        gongDanAccountLabel.setVisibility(visibility3);
        gongDanAccountInput.setVisibility(visibility3);
        gongDanPasswordLabel.setVisibility(visibility4);
        gongDanPasswordInput.setVisibility(visibility4);
    }

    /**
     * 绘制工单相关参数的显示或隐藏
     */
    public void setGongDanVisibility(int visibility) {
        // Only region 1200001 reacts: the mode methods show the work order rows for DHCP and
        // static IP and hide them for PPPoE, and the URL, time and thread rows stay hidden either
        // way. Other regions keep the rows set by applyTypeVisibility.
        if (RegionConfig.regionCode == 1200001) {
            setLayoutVisibility(View.GONE, View.GONE, visibility, visibility);
        }
    }
}

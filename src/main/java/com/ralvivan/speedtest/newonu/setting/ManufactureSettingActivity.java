/*
 * Collects ONU authentication settings in a form and connects it to a SettingContracts presenter.
 * onCreate builds the views, then creates and starts a FactorySettingPresenter. showAuthConfig
 * copies a supplied AuthConfig into the fields. getAuthConfig reads them back, validating each
 * group and returning null at the first empty required field. Two spinners share one AreaCodeInfo:
 * each selection updates it and asks the presenter for matching TR-069 and WAN defaults, which
 * overwrite the ACS and VLAN fields. A scan button starts CaptureActivity, and its OUI and SN
 * result is copied into the form in onActivityResult.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.setting.zxing.CaptureActivity;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the view of the presenter contract and the click listener, so one onClick
 * dispatches both the setting button and the scan button.
 */
public class ManufactureSettingActivity extends BaseActivity implements SettingContracts.ConfigView, View.OnClickListener {
    private final String logTag = "FactorySetActivity";
    private EditText loidEdit;
    private EditText eponMacEdit;
    private EditText gponSnEdit;
    private EditText gponPwdEdit;
    private EditText tr069SnEdit;
    private EditText ouiEdit;
    private EditText acsUrlEdit;
    private EditText acsUserEdit;
    private EditText acsPwdEdit;
    private EditText requestUserEdit;
    private EditText requestPwdEdit;
    private EditText vlanIdEdit;
    /**
     * A single instance for the activity's lifetime. Both spinner listeners change it, and
     * getAuthConfig hands out this same object, so a returned config carries whatever area and
     * operator were last selected.
     */
    private AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
    private Button settingButton;

    private Spinner areaCodeSpinner;

    private SettingContracts.ConfigPresenter presenter;

    private Spinner operatorSpinner;


    /**
     * Returns the shared areaCodeInfo itself, not a new object.
     */
    private AreaCodeInfo initDialogs() {
        return this.areaCodeInfo;
    }

    /**
     * Trims the LOID field. An empty or whitespace-only entry shows a toast and yields null;
     * otherwise the LOID is paired with the fixed second value.
     */
    private LoidAuthInfo getLoidAuthInfo() {
        LoidAuthInfo loidAuthInfo;
        String basisLOID = loidEdit.getText().toString().trim();
        if (TextUtils.isEmpty(basisLOID)) {
            Toast.makeText(this, "LOID不能空", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            loidAuthInfo = new LoidAuthInfo(basisLOID, "0000");
        }

        return loidAuthInfo;
    }

    private GponAuthInfo getGponAuthInfo() {
        String gponSN = gponSnEdit.getText().toString().trim();
        if (TextUtils.isEmpty(gponSN)) {
            Toast.makeText(this, "GPON SN不能空", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Only the SN is required; the password is trimmed and passed on even when empty.
        String gponPwd = gponPwdEdit.getText().toString().trim();

        return new GponAuthInfo(gponSN, gponPwd);
    }

    private EponAuthInfo getEponAuthInfo() {
        String eponMac = eponMacEdit.getText().toString().trim();
        if (TextUtils.isEmpty(eponMac)) {
            Toast.makeText(this, "EPON MAC不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        return new EponAuthInfo(eponMac);
    }

    /**
     * OUI is checked before SN, so with both fields empty only the OUI toast appears.
     */
    private ItmsAuthInfo getItmsAuthInfo() {
        String oui = ouiEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oui)) {
            Toast.makeText(this, "TR069 OUI不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String sn = tr069SnEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sn)) {
            Toast.makeText(this, "TR069 SN不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        itmsAuthInfo.manufacturerOUI = oui;
        itmsAuthInfo.serialNumber = sn;
        return itmsAuthInfo;
    }

    @Deprecated
    private Tr069Config getTr069Config() {
        String acsUrl = acsUrlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(acsUrl)) {
            Toast.makeText(this, "ACS URL不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String acsUser = acsUserEdit.getText().toString().trim();
        if (TextUtils.isEmpty(acsUser)) {
            Toast.makeText(this, "ACS 用户名不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String acsPwd = acsPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(acsPwd)) {
            Toast.makeText(this, "ACS 密码不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String requestUser = requestUserEdit.getText().toString().trim();
        if (TextUtils.isEmpty(requestUser)) {
            Toast.makeText(this, "连接用户名不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        String requestPwd = requestPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(requestPwd)) {
            Toast.makeText(this, "连接密码不能空", Toast.LENGTH_SHORT).show();
            return null;
        }
        return new Tr069Config(acsUrl, acsUser, acsPwd, requestUser, requestPwd);
    }


    /**
     * Reads every sub-object of authConfig without null checks, so the caller must supply non-null
     * loid, EPON, GPON, ITMS and TR-069 parts.
     */
    @Override
    public void showAuthConfig(SettingContracts.AuthConfig authConfig) {
        String loid = authConfig.loidAuthInfo.getLoid();
        String eponMac = authConfig.eponAuthInfo.getMac();
        String gponSn = authConfig.gponAuthInfo.getSn();
        String gponPwd = authConfig.gponAuthInfo.getPassword();
        ItmsAuthInfo itmsAuthInfo = authConfig.itmsAuthInfo;
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;

        loidEdit.setText(loid);
        eponMacEdit.setText(eponMac);
        gponSnEdit.setText(gponSn);
        gponPwdEdit.setText(gponPwd);
        ouiEdit.setText(oui);
        tr069SnEdit.setText(sn);


        // The VLAN field is not touched here; only the spinner listeners write it.
        acsUrlEdit.setText(authConfig.tr069Config.getUrl());
        acsUserEdit.setText(authConfig.tr069Config.getAcsUser());
        acsPwdEdit.setText(authConfig.tr069Config.getAcsPassword());
        requestUserEdit.setText(authConfig.tr069Config.getRequestUser());
        requestPwdEdit.setText(authConfig.tr069Config.getRequestPassword());

    }

    /**
     * Must run after setContentView so that findViewById finds the layout's views.
     */
    private void initViews() {
        areaCodeSpinner = (Spinner) findViewById(R.id.spAreaCode);
        loidEdit = (EditText) findViewById(R.id.et_loid);
        gponSnEdit = (EditText) findViewById(R.id.et_gpon_sn);
        gponPwdEdit = (EditText) findViewById(R.id.et_gpon_sn_pwd);
        eponMacEdit = (EditText) findViewById(R.id.et_epon_mac);
        ouiEdit = (EditText) findViewById(R.id.et_oui);
        tr069SnEdit = (EditText) findViewById(R.id.et_tr069_sn);
        operatorSpinner = (Spinner) findViewById(R.id.spItmsConfigs);
        acsUrlEdit = (EditText) findViewById(R.id.et_tr069_acs_url);
        acsUserEdit = (EditText) findViewById(R.id.et_tr069_acs_user);
        acsPwdEdit = (EditText) findViewById(R.id.et_tr069_acs_pwd);
        requestUserEdit = (EditText) findViewById(R.id.et_tr069_request_user);
        requestPwdEdit = (EditText) findViewById(R.id.et_tr069_request_pwd);
        vlanIdEdit = (EditText) findViewById(R.id.etItmsWanVlanId);
        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        // The listener below maps by label, not by position. A new label needs its own branch
        // there, or it falls back to Common.
        final List<String> areaCodes = new ArrayList<>();
        areaCodes.add("通用");
        areaCodes.add("云南");
        areaCodes.add("河北");
        areaCodes.add("吉林");
        final ArrayAdapter<String> areaCodeArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, areaCodes);

// 设置下拉列表的风格
        areaCodeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        areaCodeSpinner.setAdapter(areaCodeArrayAdapter);
        areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Common is the fallback when no label matches.
                AreaCodeInfo.AreaCode areaCode = AreaCodeInfo.AreaCode.Common;
                if ("通用".equals(areaCodes.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.Common;
                } else if ("云南".equals(areaCodes.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.YunNan;
                } else if ("河北".equals(areaCodes.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.HeBei;
                } else if ("吉林".equals(areaCodes.get(position))) {
                    areaCode = AreaCodeInfo.AreaCode.JiLin;
                }
                areaCodeInfo.setAreaCode(areaCode);
                // For example, picking 河北 (position 2) sets HeBei, and both lookups then use the
                // updated object. A null Tr069Config leaves the ACS fields as they were, and a
                // null Wan leaves the VLAN text unchanged.
                Tr069Config Tr069Config = presenter.getTr069Config(areaCodeInfo);
                Wan wan = presenter.getWanByArea(areaCodeInfo);
                if (Tr069Config != null) {
                    acsUrlEdit.setText(Tr069Config.getUrl());
                    acsUserEdit.setText(Tr069Config.getAcsUser());
                    acsPwdEdit.setText(Tr069Config.getAcsPassword());
                    requestUserEdit.setText(Tr069Config.getRequestUser());
                    requestPwdEdit.setText(Tr069Config.getRequestPassword());
                }
                if (wan != null) {
                    // Locale.ENGLISH keeps the VLAN ID in ASCII digits whatever the device locale
                    // is.
                    vlanIdEdit.setText(String.format(Locale.ENGLISH, "%d", wan.getVlanID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final List<String> operators = new ArrayList<>();
        operators.add("电信");
        operators.add("联通");
        operators.add("移动");


        final ArrayAdapter<String> operatorArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operators);

// 设置下拉列表的风格
        operatorArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        operatorSpinner.setAdapter(operatorArrayAdapter);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AreaCodeInfo.Operator operator = AreaCodeInfo.Operator.CTCC;
                if ("电信".equals(operators.get(position))) {
                    operator = AreaCodeInfo.Operator.CTCC;
                    // The hard-coded VLAN is only a fallback. If getWanByArea returns a Wan below,
                    // its VLAN ID replaces it; for example, choosing 联通 writes 50, which stays
                    // only when that lookup returns null.
                    vlanIdEdit.setText("46");
                } else if ("联通".equals(operators.get(position))) {
                    operator = AreaCodeInfo.Operator.CUCC;
                    vlanIdEdit.setText("50");
                } else if ("移动".equals(operators.get(position))) {
                    operator = AreaCodeInfo.Operator.CMCC;
                    vlanIdEdit.setText("46");
                }
                // Area and operator live on the same shared object, so the lookups combine the
                // current area with the newly chosen operator.
                areaCodeInfo.setOperator(operator);
                Tr069Config Tr069Config = presenter.getTr069Config(areaCodeInfo);
                Wan wan = presenter.getWanByArea(areaCodeInfo);
                if (Tr069Config != null) {
                    acsUrlEdit.setText(Tr069Config.getUrl());
                    acsUserEdit.setText(Tr069Config.getAcsUser());
                    acsPwdEdit.setText(Tr069Config.getAcsPassword());
                    requestUserEdit.setText(Tr069Config.getRequestUser());
                    requestPwdEdit.setText(Tr069Config.getRequestPassword());
                }
                if (wan != null) {
                    vlanIdEdit.setText(String.format(Locale.ENGLISH, "%d", wan.getVlanID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        scanButton = findViewById(R.id.scanSN);
        scanButton.setOnClickListener(this);
    }

    private Button scanButton;

    /**
     * Only a successful result with a non-null Intent updates the fields. The "oui" and "sn" extra
     * keys must match what the scanner puts into its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 39327 is the request code used when starting the SN scanner
        if (resultCode == RESULT_OK && requestCode == 39327 && data != null) {
            String oui = data.getStringExtra("oui");
            String sn = data.getStringExtra("sn");
            ouiEdit.setText(oui);
            tr069SnEdit.setText(sn);

        }
        // The superclass handler runs for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                // The setting button does not read the form here; it only calls
                // presenter.reload().
                presenter.reload();
                break;
            case R.id.scanSN:
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                // This request code must equal the one checked in onActivityResult, or the scanned
                // values are ignored.
                startActivityForResult(openCameraIntent, 39327);
                break;
            default:

        }
    }

    /**
     * Validates LOID, GPON, EPON and ITMS in that order and stops at the first failure, so at most
     * one toast is shown and the caller gets null instead of a partial config.
     */
    @Override
    public SettingContracts.AuthConfig getAuthConfig() {
        SettingContracts.AuthConfig authConfig = new SettingContracts.AuthConfig();

        AreaCodeInfo areaCodeInfo = initDialogs();
        LoidAuthInfo loidAuthInfo = getLoidAuthInfo();
        if (loidAuthInfo == null) return null;
        GponAuthInfo gponAuthInfo = getGponAuthInfo();
        if (gponAuthInfo == null) return null;
        EponAuthInfo eponAuthInfo = getEponAuthInfo();
        if (eponAuthInfo == null) return null;
        ItmsAuthInfo itmsAuthInfo = getItmsAuthInfo();
        if (itmsAuthInfo == null) return null;


        authConfig.areaCodeInfo = areaCodeInfo;
        authConfig.loidAuthInfo = loidAuthInfo;
        authConfig.gponAuthInfo = gponAuthInfo;
        authConfig.eponAuthInfo = eponAuthInfo;
        authConfig.itmsAuthInfo = itmsAuthInfo;

        return authConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, and initViews before the presenter is
        // created. The spinner listeners dereference presenter when a selection is delivered, so
        // it has to be assigned in this same call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manufacture_setting);
        initViews();
        presenter = new FactorySettingPresenter(this, this);
        presenter.start();
    }

    /**
     * Replaces the presenter that onCreate created; later spinner selections and button clicks use
     * the new one.
     */
    @Override
    public void setPresenter(SettingContracts.ConfigPresenter presenter) {
        this.presenter = presenter;
    }
}

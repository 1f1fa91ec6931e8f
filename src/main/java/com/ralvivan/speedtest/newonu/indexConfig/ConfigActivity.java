/*
 * Shows the factory configuration screen for an ONU, where the user picks an area and an operator
 * from two spinners and enters a serial number. onCreate lays out the views, then builds a
 * ConfigPresenterImpl and starts it. The presenter later delivers a ConfigData through
 * showConfigData, and the activity keeps it. When the button is pressed, the presenter calls back
 * collectConfigData, which writes the current choices into that same object and returns it.
 */
package com.ralvivan.speedtest.newonu.indexConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseActivity implements ConfigContract.ConfigView {
    private ConfigContract.ConfigPresenter presenter;

    /**
     * Filled by showConfigData from the presenter's ITMS auth info and read back by
     * readSerialNumber; the area spinner decides whether it is enabled.
     */
    private EditText serialNumberInput;

    /**
     * Kept so that collectConfigData can update and return the same instance the presenter built;
     * it stays null until showConfigData runs.
     */
    private ConfigContract.ConfigData configData;

    /**
     * Trims the text and returns null when nothing is left; for example "  " gives null, which
     * makes collectConfigData return null and applyConfig stop.
     */
    private String readSerialNumber() {
        String serialNumber = serialNumberInput.getText().toString().trim();
        return (TextUtils.isEmpty(serialNumber)) ? null : serialNumber;
    }

    /**
     * Updated by the spinner listeners; the defaults match the first entry of each list (通用 and
     * 电信) and the presenter's own initial values.
     */
    private AreaCodeInfo.AreaCode areaCode = AreaCodeInfo.AreaCode.Common;
    private AreaCodeInfo.Operator operator = AreaCodeInfo.Operator.CTCC;

    /**
     * Must run after setContentView because every view is looked up by id; the button listener
     * reads the presenter field only at click time, so it can be bound before the presenter
     * exists.
     */
    private void initViews() {
        Spinner spAreaCode = (Spinner) findViewById(R.id.spAreaCode);
        serialNumberInput = (EditText) findViewById(R.id.et_tr069_sn);
        Spinner spItmsConfigs = (Spinner) findViewById(R.id.spItmsConfigs);
        Button btnConfig = (Button) findViewById(R.id.btn_index_setting);

        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.applyConfig();
            }
        });

        // The listener below matches these display names as strings, so an entry renamed here must
        // be renamed there too, or it falls back to Common.
        final List<String> areaNames = new ArrayList<String>();
        areaNames.add("通用");
        areaNames.add("云南");
        areaNames.add("河北");
        areaNames.add("吉林");
        areaNames.add("湖南");
        ArrayAdapter<String> adapterAreaCode = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areaNames);
        adapterAreaCode.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spAreaCode.setAdapter(adapterAreaCode);
        spAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Starts from Common and a disabled field; each matching branch overrides these,
                // so a name with no branch leaves Common.
                AreaCodeInfo.AreaCode newAreaCode = AreaCodeInfo.AreaCode.Common;
                // the serial number can only be edited for 湖南
                serialNumberInput.setEnabled(false);
                if ("通用".equals(areaNames.get(i))) {
                    newAreaCode = AreaCodeInfo.AreaCode.Common;
                }
                if ("云南".equals(areaNames.get(i))) {
                    newAreaCode = AreaCodeInfo.AreaCode.YunNan;
                }
                if ("河北".equals(areaNames.get(i))) {
                    newAreaCode = AreaCodeInfo.AreaCode.HeBei;
                }
                if ("吉林".equals(areaNames.get(i))) {
                    newAreaCode = AreaCodeInfo.AreaCode.JiLin;
                }
                // 湖南 keeps the Common code; beyond that, its only effect is enabling the serial
                // field.
                if ("湖南".equals(areaNames.get(i))) {
                    newAreaCode = AreaCodeInfo.AreaCode.Common;
                    serialNumberInput.setEnabled(true);
                }
                areaCode = newAreaCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final List<String> itmsConfigs = new ArrayList<String>();
        itmsConfigs.add("电信");
        itmsConfigs.add("联通");
        itmsConfigs.add("移动");
        ArrayAdapter<String> adapterItmsConfigs = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itmsConfigs);
        adapterItmsConfigs.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spItmsConfigs.setAdapter(adapterItmsConfigs);
        spItmsConfigs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AreaCodeInfo.Operator newOperator = AreaCodeInfo.Operator.CTCC;
                if ("电信".equals(itmsConfigs.get(i))) {
                    newOperator = AreaCodeInfo.Operator.CTCC;
                }
                if ("联通".equals(itmsConfigs.get(i))) {
                    newOperator = AreaCodeInfo.Operator.CUCC;
                }
                if ("移动".equals(itmsConfigs.get(i))) {
                    newOperator = AreaCodeInfo.Operator.CMCC;
                }
                operator = newOperator;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Returns null without touching configData when the serial field is blank; otherwise it writes
     * the area code, operator and serial number into the object kept from showConfigData and
     * returns that instance.
     */
    @Override
    public ConfigContract.ConfigData collectConfigData() {
        String serialNumber = readSerialNumber();
        if (serialNumber == null) return null;
        configData.areaCodeInfo.setAreaCode(areaCode);
        configData.areaCodeInfo.setOperator(operator);
        configData.itmsAuthInfo.serialNumber = serialNumber;
        return configData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_index_config);

        initViews();

        // The presenter's constructor also calls setPresenter with itself, so both assignments store the
        // same instance.
        presenter = new ConfigPresenterImpl(this, this);
        // Either shows a warning or loads the default data asynchronously; showConfigData is
        // reached only in the second case.
        presenter.start();
    }

    @Override
    public void setPresenter(ConfigContract.ConfigPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConfigData(ConfigContract.ConfigData configData) {
        this.configData = configData;
        String serialNumber = configData.itmsAuthInfo.serialNumber;
        serialNumberInput.setText(serialNumber);
    }
}

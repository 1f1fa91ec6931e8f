/*
 * Edits one ONU WAN connection: onCreate reads the intent extras to pick either an existing Wan
 * from a passed list (edit mode) or a new default Wan, and setWan copies it into three spinners
 * and a set of text fields. Spinner changes write the chosen net, VLAN and service model straight
 * into currentWan. For the net model they also show or enable the matching input rows through
 * applyNetModel. On the create/alter button, getWan runs initDialogs, which checks the typed
 * fields and copies them into currentWan, then the Wan goes to the presenter's modifyWan or
 * createWan according to editMode.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.utils.CommonUtils;
import com.ralvivan.speedtest.utils.OnSingleClickListener;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;

public final class WanDetailActivity extends BaseActivity implements SettingContracts.WanEditView, AdapterView.OnItemSelectedListener {

    private static final String TAG = WanDetailActivity.class.getName();
    //  需编辑wan   key_alert_wan

    private final int NET_MODEL_STATIC = 0;
    private final int NET_MODEL_DHCP = 1;
    private final int NET_MODEL_PPPOE = 2;
    private final int NET_MODEL_BRIDGE = 3;

    /**
     * Each constant group, including the net-model group above, must match the spinner item ids
     * read in onItemSelected and the literal indexes setWan selects. For example NET_MODEL_PPPOE
     * is 2 and setWan calls setSelection(2) for PPPOE.
     */
    private final int VLAN_MODE_TAG = 0;
    private final int VLAN_MODE_UNTAG = 1;
    private final int VLAN_MODE_TRANSPARENT = 2;

    /**
     * The service ids run 0 to 4; onItemSelected throws IllegalStateException for any other
     * business spinner id.
     */
    private final int SERVICE_MODE_INTERNET = 0;
    private final int SERVICE_MODE_VOIP = 1;
    private final int SERVICE_MODE_TR069 = 2;
    private final int SERVICE_MODE_OTHER = 3;
    private final int SERVICE_MODE_IPTV = 4;

    /**
     * Rows whose visibility applyNetModel switches per net model; the matching EditTexts below are
     * enabled only for STATIC.
     */
    private LinearLayout pppoeUserLayout = null;
    private LinearLayout pppoePwdLayout = null;
    private LinearLayout ipLayout = null;
    private LinearLayout netmaskLayout = null;
    private LinearLayout gatewayLayout = null;
    private LinearLayout dns1Layout = null;
    private LinearLayout dns2Layout = null;

    private Spinner wanModeSpinner = null;
    private Spinner businessModeSpinner = null;
    private Spinner vlanModeSpinner = null;


    private EditText vlanIdInput = null;
    private EditText multicastVlanIdInput = null;
    private EditText pppoeUserInput = null;
    private EditText pppoePwdInput = null;
    private EditText ipInput = null;
    private EditText netmaskInput = null;
    private EditText gatewayInput = null;
    private EditText dns1Input = null;
    private EditText dns2Input = null;
    private Button createButton = null;

    /**
     * Intent extras read in onCreate: the position indexes into the Wan list, the alert flag
     * selects edit mode, and the list is a parcelable ArrayList of Wan.
     */
    public static final String EXTRA_WAN_INSTANCE_POS = "key_wan_instance_pos";
    public static final String EXTRA_ALERT_WAN = "key_alert_wan";
    public static final String EXTRA_WAN_INSTANCES = "key_wan_instances";
    /**
     * True when the intent asked to edit an existing WAN; it decides between presenter.modifyWan
     * and createWan, and in that mode onCreate disables the two mode spinners.
     */
    private boolean editMode;
    /**
     * Assigned only in setPresenter; it must be set before the create button is pressed, as the
     * click handler calls it without a null check.
     */
    private SettingContracts.WanEditPresenter presenter;
    /**
     * The Wan being edited, shared by the spinner listener, setWan and initDialogs; it stays null
     * when the intent, its list or a valid position is missing.
     */
    private Wan currentWan;

    /**
     * Checks the form against currentWan's models and copies accepted values into it, returning
     * the first error message, or null when all checks pass. Checks run in order: VLAN ID,
     * multicast VLAN ID, then the net-model fields. Values accepted earlier are already written
     * into currentWan when a later check fails.
     */
    private String initDialogs() {
        if (currentWan == null) {
            return getString(R.string.id_WanConn_ConnAlterFailed_Retry);
        }

        // 如果 vlanid,则进行判断，否则以用户输入为准
        if (currentWan.getVlanModel() == Wan.VlanModel.TAG) {
            // 判断vlanid 是否合规 , text转换
            Editable vlanIdEditable = vlanIdInput.getText();
            // Reached only in TAG mode; UNTAG and TRANSPARENT skip this block and keep the Wan's
            // earlier vlanID.
            if (TextUtils.isEmpty(vlanIdEditable)) {
                return getString(R.string.id_VLANID_NotAllowNull);
            }

            // Text that is no number (a lone space, too many digits) is out of range too.
            int cvlanId = parseVlanId(vlanIdEditable);

            // Valid IDs are 1 to 4095, so "4096" and "0" fail here; text that does not parse
            // arrives as Integer.MIN_VALUE and fails too.
            if (cvlanId < 1 || cvlanId > 4095) {
                return getString(R.string.id_VLANIDOUT);
            }

            // 当前输入的vlanid 正确 ，设置vlanid
            currentWan.setVlanID(cvlanId);
        }

        // 通用 组播vlanid验证
        Editable multicastVlanIdEditable = multicastVlanIdInput.getText();
        // An empty multicast field is stored as 1; a typed value may be -1 to 4095, so "-1" and
        // "0" pass while "-2" is rejected.
        if (TextUtils.isEmpty(multicastVlanIdEditable)) {
            currentWan.setMulticastVlanID(1);
        } else {
            int multiCastVlanId = parseVlanId(multicastVlanIdEditable);
            if (multiCastVlanId < -1 || multiCastVlanId > 4095) {
                return getString(R.string.id_VLANIDOUT);
            }

            currentWan.setMulticastVlanID(multiCastVlanId);
        }


        // wan net mode 验证
        switch (currentWan.getNetModel()) {
            // STATIC requires a non-zero IP and a gateway; mask, DNS1 and DNS2 are optional, and
            // each field is trimmed before checking.
            case STATIC: {
                String wanIp = ipInput.getText().toString();
                String wanMask = netmaskInput.getText().toString();
                String wanGateway = gatewayInput.getText().toString();
                String wanDns1 = dns1Input.getText().toString();
                String wanDns2 = dns2Input.getText().toString();

                wanIp = wanIp.trim();
                wanMask = wanMask.trim();
                wanGateway = wanGateway.trim();
                wanDns1 = wanDns1.trim();
                wanDns2 = wanDns2.trim();

                if (CommonUtils.isIpAddress(wanIp)) {
                    if ("0.0.0.0".equals(wanIp)) {
                        return getString(R.string.id_OnuWan_RetrySetIP);
                    }
                } else {
                    return getString(R.string.id_IP_UnmatchedRule);
                }

                if (TextUtils.isEmpty(wanMask)) {
                    wanMask = "255.255.255.0";
                } else {
                    if (!CommonUtils.isIpAddress(wanMask)) {
                        return getString(R.string.id_Netmask_UnmatchedRule);
                    }
                }
                if (!CommonUtils.isIpAddress(wanGateway)) {
                    return getString(R.string.id_Netgate_UnmatchedRule);
                }

                // The gateway and IP are judged together with the mask, possibly the default one,
                // by CommonUtils.isSameSubnet.
                if (!CommonUtils.isSameSubnet(wanMask, wanGateway, wanIp)) {
                    return getString(R.string.id_OnuWan_RetrySetGate);
                }

                if (TextUtils.isEmpty(wanDns1)) {
                    wanDns1 = "0.0.0.0";
                } else {
                    if (!CommonUtils.isIpAddress(wanDns1)) {
                        return getString(R.string.id_DNS1_UnmatchedRule);
                    }
                }

                if (TextUtils.isEmpty(wanDns2)) {
                    wanDns2 = "";
                } else {
                    if (!CommonUtils.isIpAddress(wanDns2)) {
                        return getString(R.string.id_DNS2_UnmatchedRule);
                    }
                }

                // A fresh NetInfo replaces whatever currentWan held, so only these five values are
                // kept.
                Wan.NetInfo netInfo = new Wan.NetInfo();
                netInfo.setIp(wanIp);
                netInfo.setMask(wanMask);
                netInfo.setGateway(wanGateway);
                netInfo.setDns1(wanDns1);
                netInfo.setDns2(wanDns2);
                currentWan.setNetInfo(netInfo);
            }
            break;
            case PPPOE: {
                String pppoeUser = pppoeUserInput.getText().toString();
                String pppoePwd = pppoePwdInput.getText().toString();

                pppoeUser = pppoeUser.trim();
                pppoePwd = pppoePwd.trim();

                // Both credentials are required after trimming, so a password made only of spaces
                // is rejected.
                if (pppoeUser.isEmpty() || pppoePwd.isEmpty()) {
                    return getString(R.string.id_UserPwd_NotAllowNull);
                }

                Wan.PPPoE pppoe = new Wan.PPPoE();
                pppoe.setUser(pppoeUser);
                pppoe.setPassword(pppoePwd);
                // Like NetInfo, the PPPoE credentials replace any earlier object on currentWan.
                currentWan.pppoe = pppoe;
            }
            break;
            case BRIDGE: {
                // A bridge WAN may not carry TR069 or VOIP service; DHCP has no case, so it passes
                // with no field checks.
                if (hasServiceModel(Wan.ServiceModel.TR069,Wan.ServiceModel.VOIP)){
                    return getString(R.string.id_illegal_parameter_combination);
                }
            }
            break;
        }

        // Null signals success to getWan, which tests the result with TextUtils.isEmpty.
        return null;

    }

    /**
     * The VLAN ID typed, or Integer.MIN_VALUE when the text is no number.
     */
    private static int parseVlanId(Editable text) {
        try {
            // Surrounding spaces are trimmed first, so " 41 " parses as 41.
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Shows a check message in a dialog that cannot be cancelled; its only button does nothing
     * beyond the dialog's default dismissal.
     */
    private void showAlert(String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.idPrompt))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create().show();
    }

    /**
     * Binds the views and listeners; onCreate calls it before setWan, because setWan and the
     * spinner callbacks use these fields.
     */
    private void initViews() {
        pppoeUserLayout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_user));
        pppoePwdLayout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_pppoe_pwd));
        ipLayout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_ip));
        netmaskLayout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netmask));
        gatewayLayout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_netgate));
        dns1Layout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns1));
        dns2Layout = ((LinearLayout) findViewById(R.id.ll_onu_wan_detail_info_dns2));

        wanModeSpinner = ((Spinner) findViewById(R.id.spin_onu_wan_detail_wan_mode));
        businessModeSpinner = ((Spinner) findViewById(R.id.spin_onu_wan_detail_business_mode));
        vlanModeSpinner = ((Spinner) findViewById(R.id.spin_onu_wan_detail_vlan_mode));
        // The activity handles all three spinners in onItemSelected and tells them apart by
        // reference.
        wanModeSpinner.setOnItemSelectedListener(this);
        businessModeSpinner.setOnItemSelectedListener(this);
        vlanModeSpinner.setOnItemSelectedListener(this);

        vlanIdInput = ((EditText) findViewById(R.id.et_onu_wan_detail_vlan_id));
        multicastVlanIdInput = ((EditText) findViewById(R.id.et_onu_wan_detail_MulticastVlan_id));
        pppoeUserInput = ((EditText) findViewById(R.id.et_onu_wan_detail_pppoe_user));
        pppoePwdInput = ((EditText) findViewById(R.id.et_onu_wan_detail_pppoe_pwd));
        ipInput = ((EditText) findViewById(R.id.et_onu_wan_detail_ip));
        netmaskInput = ((EditText) findViewById(R.id.et_onu_wan_detail_netmask));
        gatewayInput = ((EditText) findViewById(R.id.et_onu_wan_detail_netgate));
        dns1Input = ((EditText) findViewById(R.id.et_onu_wan_detail_dns1));
        dns2Input = ((EditText) findViewById(R.id.et_onu_wan_detail_dns2));

        createButton = (Button) findViewById(R.id.btn_onu_detail_create);
        Button cancel = (Button) findViewById(R.id.btn_onu_detail_cancel);
        OnSingleClickListener clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_onu_detail_create:
                        // getWan shows the error dialog itself and returns null when a check
                        // fails, so nothing is sent to the presenter.
                        Wan wan = getWan();
                        if (wan == null) {
                            return;
                        }
                        if (editMode) {
                            presenter.modifyWan(wan);
                        } else {
                            presenter.createWan(wan);
                        }
                        break;

                    case R.id.btn_onu_detail_cancel:
                        finish();
                        break;
                }
            }
        };

        createButton.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
    }

    @Override
    public Wan getWan() {
        // Runs every check on each call; on success it returns currentWan itself, already updated
        // with the typed values.
        String errTip = initDialogs();
        if (TextUtils.isEmpty(errTip)) {
            return currentWan;
        } else {
            showAlert(errTip);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_wan_detail);
        initViews();
        // The presenter is built here with the activity as its view; the presenter field is filled
        // only when setPresenter is called.
        new WanEditPresenterImpl(this, this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Missing extras mean create mode. A missing list leaves currentWan null and the views in
        // their layout defaults.
        editMode = intent.getBooleanExtra(EXTRA_ALERT_WAN, false);
        ArrayList<Wan> wanList = intent.getParcelableArrayListExtra(EXTRA_WAN_INSTANCES);
        if (wanList != null) {
            if (editMode) {
                int wanPos = intent.getIntExtra(EXTRA_WAN_INSTANCE_POS,-1);
                // An out-of-range position returns with currentWan null, so a submit reports the
                // retry failure.
                if (wanPos<0||wanPos>=wanList.size()){
                    return;
                }
                // The list entry itself becomes currentWan, and the mode spinners are locked, so
                // only VLAN settings and the current net mode's fields can change.
                currentWan = wanList.get(wanPos);
                // 编辑wan 按钮的caption修改
                businessModeSpinner.setEnabled(false);
                wanModeSpinner.setEnabled(false);
                createButton.setText(getString(R.string.key_onu_wan_detail_alter));
            } else {
                // New WANs start as bridge, tagged VLAN 41, internet service and multicast VLAN 1.
                currentWan = new Wan();
                currentWan.setNetModel(Wan.NetModel.BRIDGE);
                currentWan.setVlanModel(Wan.VlanModel.TAG);
                currentWan.setServiceModel(Wan.ServiceModel.INTERNET);
                currentWan.setVlanID(41);
                currentWan.setMulticastVlanID(1);
            }
            // 设置wan对象
            setWan(currentWan);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Maps the selected item id through the constant groups and writes the model into
        // currentWan. The net branch also redraws the fields, and the VLAN branch enables the VLAN
        // ID box only for TAG.
        if (adapterView == wanModeSpinner) {
            // 查看当前选择的是 wan net mode
            Wan.NetModel netModel = Wan.NetModel.BRIDGE;
            Logger.log(TAG, "spin wan mode , position :" + pos + " , id:" + id);
            // An id outside 0 to 3 keeps the BRIDGE default.
            switch ((int) id) {
                case NET_MODEL_STATIC:
                    netModel = Wan.NetModel.STATIC;
                    break;
                case NET_MODEL_DHCP:
                    netModel = Wan.NetModel.DHCP;
                    break;
                case NET_MODEL_PPPOE:
                    netModel = Wan.NetModel.PPPOE;
                    break;
                case NET_MODEL_BRIDGE:
                    netModel = Wan.NetModel.BRIDGE;
                    break;
            }
            applyNetModel(netModel);
            // This and the other branches skip currentWan while it is null, as it is when onCreate
            // returned early.
            if (currentWan != null) currentWan.setNetModel(netModel);
        } else if (adapterView == vlanModeSpinner) {
            Logger.log(TAG, "spin vlan mode , position :" + pos + " , id:" + id);
            Wan.VlanModel vlanModel = Wan.VlanModel.TAG;
            // An id outside 0 to 2 keeps the TAG default.
            switch ((int) id) {
                case VLAN_MODE_TAG:
                    vlanModel = Wan.VlanModel.TAG;
                    break;
                case VLAN_MODE_UNTAG:
                    vlanModel = Wan.VlanModel.UNTAG;
                    break;
                case VLAN_MODE_TRANSPARENT:
                    vlanModel = Wan.VlanModel.TRANSPARENT;
                    break;
            }
            vlanIdInput.setEnabled(vlanModel == Wan.VlanModel.TAG);
            if (currentWan != null) currentWan.setVlanModel(vlanModel);
        } else if (adapterView == businessModeSpinner) {
            Logger.log(TAG, "spin business mode , position:" + pos + " , id:" + id);

            Wan.ServiceModel serviceModel = null;
            // Unlike the other two spinners, an unknown id here throws instead of falling back to
            // a default.
            switch ((int) id) {
                case SERVICE_MODE_INTERNET:
                    serviceModel = Wan.ServiceModel.INTERNET;
                    break;
                case SERVICE_MODE_VOIP:
                    serviceModel = Wan.ServiceModel.VOIP;
                    break;
                case SERVICE_MODE_TR069:
                    serviceModel = Wan.ServiceModel.TR069;
                    break;
                case SERVICE_MODE_OTHER:
                    serviceModel = Wan.ServiceModel.OTHER;
                    break;
                case SERVICE_MODE_IPTV:
                    serviceModel = Wan.ServiceModel.IPTV;
                    break;
                default:
                    throw new IllegalStateException("参数不合法");
            }
            if (currentWan != null) currentWan.setServiceModel(serviceModel);
        }
    }

    /**
     * Resets every IP row to visible and disabled, then applies the mode. STATIC hides the PPPoE
     * rows and enables the IP inputs, PPPOE shows the PPPoE rows, DHCP hides them, and BRIDGE
     * hides every row. Resetting first makes the result depend only on netModel, not on the
     * previous mode.
     */
    private void applyNetModel(Wan.NetModel netModel) {
        ipLayout.setVisibility(View.VISIBLE);
        netmaskLayout.setVisibility(View.VISIBLE);
        gatewayLayout.setVisibility(View.VISIBLE);
        dns1Layout.setVisibility(View.VISIBLE);
        dns2Layout.setVisibility(View.VISIBLE);
        ipInput.setEnabled(false);
        netmaskInput.setEnabled(false);
        gatewayInput.setEnabled(false);
        dns1Input.setEnabled(false);
        dns2Input.setEnabled(false);
        switch (netModel) {
            case STATIC: {
                pppoeUserLayout.setVisibility(View.GONE);
                pppoePwdLayout.setVisibility(View.GONE);
                ipInput.setEnabled(true);
                netmaskInput.setEnabled(true);
                gatewayInput.setEnabled(true);
                dns1Input.setEnabled(true);
                dns2Input.setEnabled(true);
            }
            break;
            // For PPPOE and DHCP the IP rows stay visible but disabled, so their values show but
            // cannot be edited.
            case PPPOE: {
                pppoeUserLayout.setVisibility(View.VISIBLE);
                pppoePwdLayout.setVisibility(View.VISIBLE);
            }
            break;
            case DHCP: {
                pppoeUserLayout.setVisibility(View.GONE);
                pppoePwdLayout.setVisibility(View.GONE);
            }
            break;
            case BRIDGE: {
                pppoeUserLayout.setVisibility(View.GONE);
                pppoePwdLayout.setVisibility(View.GONE);
                ipLayout.setVisibility(View.GONE);
                netmaskLayout.setVisibility(View.GONE);
                gatewayLayout.setVisibility(View.GONE);
                dns1Layout.setVisibility(View.GONE);
                dns2Layout.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void setPresenter(SettingContracts.WanEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setWan(Wan wan) {
        // Wan and its net, service and VLAN models must be non-null, since each model is switched
        // on. The selection indexes below must stay aligned with the constants read in
        // onItemSelected.
        Wan.NetModel wanNetModel = wan.getNetModel();
        // 根据指定的net model 启用对应的wan attr
        applyNetModel(wanNetModel);
        switch (wanNetModel) {
            case STATIC: {
                wanModeSpinner.setSelection(0);
            }
            break;
            case PPPOE: {
                wanModeSpinner.setSelection(2);
            }
            break;
            case DHCP: {
                wanModeSpinner.setSelection(1);
            }
            break;
            case BRIDGE: {
                wanModeSpinner.setSelection(3);
            }
            break;
        }

        Wan.ServiceModel wanServiceModel = wan.getServiceModel();
        switch (wanServiceModel) {
            case INTERNET: {
                businessModeSpinner.setSelection(0);
            }
            break;
            case OTHER: {
                businessModeSpinner.setSelection(3);
            }
            break;
            case TR069: {
                businessModeSpinner.setSelection(2);
            }
            break;
            case VOIP: {
                businessModeSpinner.setSelection(1);
            }
            break;
            case IPTV: {
                businessModeSpinner.setSelection(4);
            }
            break;
        }

        Wan.VlanModel wanVlanModel = wan.getVlanModel();
        switch (wanVlanModel) {
            case TAG: {
                vlanModeSpinner.setSelection(0);
            }
            break;
            case UNTAG: {
                vlanModeSpinner.setSelection(1);
            }
            break;
            case TRANSPARENT: {
                vlanModeSpinner.setSelection(2);
            }
            break;
        }

        int vlanID = wan.getVlanID();
        vlanIdInput.setText(String.valueOf(vlanID));


        int multicastVlanID = wan.getMulticastVlanID();
        multicastVlanIdInput.setText(String.valueOf(multicastVlanID));

        // 填写wan的联网信息
        Wan.NetInfo netInfo = wan.netInfo;
        // NetInfo and PPPoE text is written only when present; otherwise the fields keep their
        // earlier text, which a later STATIC or PPPOE submit then checks.
        if (netInfo != null) {
            String wanIp = netInfo.getIp();
            ipInput.setText(wanIp);
            String wanMask = netInfo.getMask();
            netmaskInput.setText(wanMask);
            String wanGat = netInfo.getGateway();
            gatewayInput.setText(wanGat);
            String wanDns1 = netInfo.getDns1();
            dns1Input.setText(wanDns1);
            String wanDns2 = netInfo.getDns2();
            dns2Input.setText(wanDns2);

        }
        Wan.PPPoE pppoe = wan.pppoe;
        if (pppoe != null) {
            String user = pppoe.getUser();
            pppoeUserInput.setText(user);
            String password = pppoe.getPassword();
            pppoePwdInput.setText(password);
        }
    }

    /**
     * Returns true when currentWan's service model equals any argument, and false for an empty
     * argument list. It needs currentWan non-null, which initDialogs checks before calling it.
     */
    private boolean hasServiceModel(Wan.ServiceModel... models) {
        Wan.ServiceModel cuModel = currentWan.getServiceModel();

        for (Wan.ServiceModel m : models) {
            if (cuModel==m){
                return true;
            }
        }
        return false;
    }

}

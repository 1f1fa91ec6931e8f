/*
 * Runs LOID registration of an ONU toward an ACS. It collects the LOID and password, plus the
 * TR-069 ACS settings with SN and OUI when the advanced box is checked, hands them to a presenter,
 * and shows the progress that presenter reports back. onCreate inflates the layout, wires the
 * views in initViews, builds an AcsRegPresenter and asks it to load saved LOID data. The start
 * button validates the form and calls showAuthInfo, which begins registration. Each progress
 * report moves the node bar and the result text, and a state that ends the run makes the screen
 * call stopRegStatus.
 */
package com.ralvivan.speedtest.newonu.zero;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.NodeProgressBar;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.io.IOException;

public class ZeroActivity extends BaseActivity implements AcsRegContract.View2 {

    public final String TAG = "AcsRegActivity";
    private EditText loidEdit = null;
    private EditText pwdEdit = null;
    private EditText snEdit = null;
    private EditText acsUrlEdit = null;
    private EditText acsUserEdit = null;
    private EditText acsPwdEdit = null;
    private EditText requestUserEdit = null;
    private EditText requestPwdEdit = null;
    private TextView progressText = null;
    private TextView resultText = null;
    private TextView ouiText = null;
    private CheckBox advancedCheckBox = null;
    private View acsInfoLayout;
    private View startButton = null;
    private NodeProgressBar progressBar = null;

    /**
     * Only the start button is handled here. The LOID and password are trimmed, and an empty LOID
     * stops the run with a prompt dialog, but an empty password is accepted.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_act_onu_acs_config_start:
                    String loidStr = loidEdit.getText().toString();
                    String pwdStr = pwdEdit.getText().toString();
                    loidStr = loidStr.trim();
                    pwdStr = pwdStr.trim();
                    if (TextUtils.isEmpty(loidStr)) {
                        showDialog("请输入LOID！");
                        return;
                    }
                    LoidAuthInfo info = new LoidAuthInfo();
                    info.setLoid(loidStr);
                    info.setPassword(pwdStr);
                    // Node 0 resets the bar before a new run; progress reports later move it to
                    // nodes 1 to 6.
                    progressBar.setProgressByNode(0);
                    showAuthInfo(info);
                    break;
            }
        }
    };
    /**
     * Assigned only through setPresenter, and still null while initViews runs.
     */
    private AcsRegContract.Presenter presenter;

    /**
     * 错误提示框
     *
     * @param msg 提示信息
     */
    private void showDialog(String msg) {
        // The dialog cannot be dismissed by back or an outside tap. The OK button has no listener,
        // so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.idPrompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.idOk), null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_onu_acs_config);
        initViews();
        new AcsRegPresenter(this, this);
        // This uses the presenter field, which only setPresenter assigns, so it relies on the
        // AcsRegPresenter constructor having called setPresenter.
        presenter.loadLoidInfo();
    }

    private void initViews() {
        loidEdit = (EditText) findViewById(R.id.et_act_onu_acs_config_loid);
        pwdEdit = (EditText) findViewById(R.id.et_act_onu_acs_config_pwd);
        snEdit = (EditText) findViewById(R.id.et_act_onu_acs_config_sn);
        acsUrlEdit = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_url);
        acsUserEdit = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_user);
        acsPwdEdit = (EditText) findViewById(R.id.et_frag_onusetting_tr069_acs_pwd);
        requestUserEdit = (EditText) findViewById(R.id.et_frag_onusetting_tr069_request_user);
        requestPwdEdit = (EditText) findViewById(R.id.et_frag_onusetting_tr069_request_pwd);
        advancedCheckBox = (CheckBox) findViewById(R.id.cbShowTr069AdvancedConfig);
        acsInfoLayout = findViewById(R.id.ll_frag_onusetting_tr069_acs_info);

        startButton = findViewById(R.id.btn_act_onu_acs_config_start);
        progressText = (TextView) findViewById(R.id.tv_act_onu_acs_config_progress);
        resultText = (TextView) findViewById(R.id.tv_act_onu_acs_config_result);
        progressBar = (NodeProgressBar) findViewById(R.id.npb_act_onu_acs_config);
        ouiText = (TextView) findViewById(R.id.et_act_onu_acs_config_oui);
        // Six stage labels for the bar; updateRegisterStatus maps the six register processes onto
        // nodes 1 to 6.
        String[] progressTexts = {"开始", "OLT注册", "获取管理通道", "ACS注册", "ACS下发", "完成"};
        progressBar.setTextArr(progressTexts);

        startButton.setOnClickListener(startClickListener);
        advancedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The ACS fields are visible only while the box is checked. Checking it also asks
                // the presenter to fetch the current advanced config, and an IOException or
                // InterruptedException from that is only printed.
                acsInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked){
                    Log.e(TAG, "getuiconfig");
                    try {
                        presenter.loadAdvancedConfig();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Forces the unchecked start state. CompoundButton fires the listener only on a real
        // change, so this either does nothing or hides the ACS fields. Unchecking never reaches
        // the presenter, which is not yet assigned at this point.
        advancedCheckBox.setChecked(false);
    }

    /**
     * 更新注册信息
     *
     * @param process 当前注册过程
     */
    private int updateRegisterStatus(AcsRegStatus.RegisterProcess process) {
        // Returns -1 for a null process or any intermediate state, and 1 for a state that ends the
        // run: success, already registered, LOID or password rejection, no account, user or match,
        // overall timeout, or business delivery failure or timeout. A null process returns before
        // the bar or text change, so the previous display stays.
        int rc = -1;
        if (process == null) {
            Log.e(TAG, "changeOnuRegStatus: null return");
            return rc;
        } else {
            Log.e(TAG, "changeOnuRegStatus: " + process.registerState.toString());
        }
        AcsRegStatus.REGISTER_PROCESS process1 = process.getRegisterProcess();
        // Only the stage picks the bar node: START is 1, REGISTER_OLT 2, DOWN_MANAGER_CHANNEL 3,
        // REGISTER_ACS 4, DOWN_BUSINESS 5 and SUCCESS 6. Any other value leaves the bar unchanged.
        switch (process1) {
            case START:
                progressBar.setProgressByNode(1);
                break;
            case REGISTER_OLT:
                progressBar.setProgressByNode(2);
                break;
            case DOWN_MANAGER_CHANNEL:
                progressBar.setProgressByNode(3);
                break;
            case REGISTER_ACS:
                progressBar.setProgressByNode(4);
                break;
            case DOWN_BUSINESS:
                progressBar.setProgressByNode(5);
                break;
            case SUCCESS:
                progressBar.setProgressByNode(6);
                break;
            default:
                break;
        }
        // A state not listed below leaves result empty, which clears the result text.
        String result = "";
        // The detailed state sets the text and rc independently of the stage. For example,
        // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR sets rc to 1 and ends the run. The plain
        // REGISTER_OLT_FAIL keeps rc at -1, so stopRegStatus is not called.
        switch (process.registerState) {

            case REGISTER_POK:
                result = "初始状态";
                break;
            case REGISTER_OK://注册完成
                result = "业务下发成功";
                rc = 1;
                break;
            case REGISTER_REGISTED: //已经注册
                result = "已经注册过且无新的工单要执行。";
                rc = 1;
                break;
            case REGISTER_OLT: //注册OLT中
                result = "OLT注册中";
                break;
            case REGISTER_OLT_OK: //注册OLT成功
                result = "OLT注册成功";
                break;
            case REGISTER_OLT_FAIL: //注册OLT失败
                result = "OLT注册失败";
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST: //注册OLT失败－LOID不存在
                result = "OLT注册失败－LOID不存在";
                rc = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR: //注册OLT失败－密码错误
                result = "OLT注册失败－密码错误";
                rc = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT: //注册OLT失败－LOID冲突
                result = "OLT注册失败－LOID冲突";
                rc = 1;
                break;
            case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE: //注册OLT失败－LOID完整失败
                result = "OLT注册失败－LOID完整失败";
                rc = 1;
                break;
            case REGISTER_CHANNELING: //正在获取管理通道
                result = "正在获取管理通道";
                break;
            case REGISTER_CHANNEL_OK: //获取管理通道成功
                result = "获取管理通道成功";
                break;
            case REGISTER_CHANNEL_FAIL: //获取管理通道失败
                result = "获取管理通道失败";
                break;
            case REGISTER_NOACCOUNT_NOLIMITED:
            case REGISTER_NOACCOUNT_LIMITED: //用户认证码不存在，该设备未在ITMS系统注册审核
                result = "用户认证码不存在，设备非法，该设备未在ITMS系统注册审核";
                rc = 1;
                break;
            case REGISTER_NOUSER_NOLIMITED:
            case REGISTER_NOUSER_LIMITED: //用户逻辑ID(LOID)不存在
                result = "用户逻辑ID(LOID)不存在";
                rc = 1;
                break;
            case REGISTER_NOMATCH_NOLIMITED:
            case REGISTER_NOMATCH_LIMITED: //用户逻辑ID(LOID)与用户认证码不匹配
                result = "用户逻辑ID(LOID)与用户认证码匹配失败";
                rc = 1;
                break;
            // The OLT timeout keeps rc at -1, so status polling is not stopped for it.
            case REGISTER_OLT_TIMEOUT: //获取OLT注册信息超时
                result = "OLT注册超时";
                break;
            case REGISTER_TIMEOUT: //整体超时
                result = "注册超时";
                rc = 1;
                break;
            case REGISTER_DOWN_INIT: //开始下发业务
                result = "开始下发业务";
                break;
            case REGISTER_DOWN_BUSINESS_NO: //业务下发无结果
                result = "无下发结果";
                break;
            case REGISTER_DOWN_BUSINESS_FAIL: //业务下发失败
                result = "业务下发失败";
                rc = 1;
                break;
            case REGISTER_NOAUTH_NORESULT: //无认证结果
                result = "无认证结果";
                break;
            case REGISTER_DOWN_BUSINESS_TIMEOUT: //服务器业务下发超时
                result = "服务器业务下发超时";
                rc = 1;
                break;
            case REGISTER_DOWN_TIMEOUT://等待业务下发超时
                result = "等待业务下发超时";
                rc = 1;
                break;
            case REGISTER_OK_DOWN_BUSINESS://业务下发中
                result = "业务下发中";
                break;
            case REGISTER_OLT_OK_CONNECT_ITMS: //ACS注册中
                result = "ACS注册中";
                break;
        }
        Log.e(TAG, "changeOnuRegStatus: " + rc);
        resultText.setText(result);
        return rc;
    }

    @Override
    public void showLoidInfo(LoidAuthInfo info) {
        // A null info leaves the LOID and password fields as they are.
        if (info != null) {
            loidEdit.setText(info.getLoid());
            pwdEdit.setText(info.getPassword());
        }
    }

    @Override
    public void showError(String msg) {
        // Presenter errors use the same blocking prompt dialog as form validation.
        showDialog(msg);
    }

    @Override
    public void showAdvancedConfig(AcsRegPresenter.ConfigPair configPair) {
        // Both tr069Config and itmsAuthInfo are read, so a non-null pair must carry both.
        if (configPair!=null) {
            acsUrlEdit.setText(configPair.tr069Config.getUrl());
            acsUserEdit.setText(configPair.tr069Config.getAcsUser());
            acsPwdEdit.setText(configPair.tr069Config.getAcsPassword());
            requestUserEdit.setText(configPair.tr069Config.getRequestUser());
            requestPwdEdit.setText(configPair.tr069Config.getRequestPassword());
            snEdit.setText(configPair.itmsAuthInfo.serialNumber);
            ouiText.setText(configPair.itmsAuthInfo.manufacturerOUI);

        }
    }

    @Override
    public void showAuthInfo(LoidAuthInfo info) {
        // This begins registration; the view only forwards the form data to the presenter, with the
        // advanced ACS and SN fields while they are shown.
        AcsRegPresenter.ConfigPair advanced = null;
        // When the box is unchecked, null is passed for the advanced part whatever the hidden
        // fields hold. The OUI text is passed as displayed, while the other fields are trimmed.
        if (advancedCheckBox.isChecked()) {
            advanced = new AcsRegPresenter.ConfigPair();
            advanced.tr069Config = new Tr069Config(acsUrlEdit.getText().toString().trim(),
                    acsUserEdit.getText().toString().trim(), acsPwdEdit.getText().toString().trim(),
                    requestUserEdit.getText().toString().trim(), requestPwdEdit.getText().toString().trim());
            advanced.itmsAuthInfo = new ItmsAuthInfo();
            advanced.itmsAuthInfo.serialNumber = snEdit.getText().toString().trim();
            advanced.itmsAuthInfo.manufacturerOUI = ouiText.getText().toString();
        }
        presenter.configureAcsReg(info, advanced);
    }

    @Override
    public void showLoidAuthStatus(LoidAuthStatus status) {
        String prompt;
        // Success shows nothing. Any other status gets the base failure prompt, with a reason
        // appended for the five listed statuses and no reason for the rest.
        if (status.getAuthStatus() == LoidAuthStatus.AuthStatus.SUCCESS) {
            return;
        } else {
            prompt = "LOID注册失败!";
            switch (status.getAuthStatus()) {
                case FAIL_AUTH_INIT:
                    prompt += "停在初始状态。";
                    break;
                case FAIL_AUTH_LOID_CONFLICT:
                    prompt += "LOID冲突。";
                    break;
                case FAIL_AUTH_LOID_NOT_EXIST:
                    prompt += "LOID不存在。";
                    break;
                case FAIL_AUTH_PASSWORD_ERROR:
                    prompt += "LOID密码错误。";
                    break;
                case FAIL_AUTH_REGISTER_COMPLETE:
                    prompt += "完整失败。";
                    break;
                default:
                    break;

            }
        }
        // Reached for every non-success status, so a failed LOID auth report is always followed by
        // a prompt dialog.
        Log.e(TAG, "setLoidAuthState: " + prompt);
        showDialog(prompt);
    }

    @Override
    public void showRegisterProcess(AcsRegStatus.RegisterProcess process) {
        int rc = updateRegisterStatus(process);
        // Only a state that ends the run (rc 1) calls stopRegStatus; the -1 from a null or
        // intermediate state does not.
        if (rc > 0) {
            Log.e(TAG, "setREGStatus: <0");
            presenter.stopRegStatus();
        }
    }

    @Override
    public void setPresenter(AcsRegContract.Presenter presenter) {
        this.presenter = presenter;
    }
}

/*
 * Provides the ONU authentication settings screen, where the user enters a LOID, an EPON MAC, a
 * GPON serial number and a device password, and hands checked values to a presenter. The presenter
 * field is set only through setPresenter, and onResume calls presenter.start only while the
 * hosting activity reports this fragment as current. onCreateView binds every view and uses the
 * session's PON type to choose between the MAC and SN sections. It shows the password section only
 * for a matching operator name and keeps an eLink checkbox in activity preferences. Focusing an
 * input shows only its group's submit button. The click handler reads that group through a getter
 * that shows an alert and returns null on bad input, and the LOID, MAC and SN branches submit only
 * non-null results.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivan.DeviceSession;
import com.ralvivan.SettingsStore;
import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.BaseFragment;
import com.ralvivan.speedtest.utils.CommonUtils;
import com.ralvivan.speedtest.utils.OnSingleClickListener;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthSettingFragment extends BaseFragment implements View.OnFocusChangeListener, SettingContracts.AuthSettingView {
    private static final String TAG = AuthSettingFragment.class.getName();
    private View rootView = null;
    private TextView onuTypeText = null;
    private EditText loidEdit = null;
    private EditText loidPwdEdit = null;
    private EditText macEdit = null;
    private EditText passwordEdit = null;
    private EditText snEdit = null;
    private EditText snPwdEdit = null;
    private Button loidButton = null;
    private Button macButton = null;
    private Button passwordButton = null;
    private Button snButton = null;
    private Button resetButton = null;
    private LinearLayout macLayout = null;
    private LinearLayout passwordLayout = null;
    private LinearLayout snLayout = null;
    /**
     * Assigned only by setPresenter; onResume and every click dereference it without a null check,
     * so it must be set before the screen is used.
     */
    private SettingContracts.AuthSettingPresenter presenter;
    /**
     * Matches a single character, so getGponAuthInfo counts matches instead of matching the whole
     * suffix; lower-case letters never match.
     */
    private static Pattern HEX_PATTERN = Pattern.compile("[0-9A-F]");

    /**
     * Dispatches by view id; when a getter returns null it has already shown its alert, so break
     * skips the presenter call.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.btn_frag_onusetting_loid:
                    LoidAuthInfo loidAuthInfo = getLoidAuthInfo();
                    if (loidAuthInfo == null) {
                        break;
                    }
                    presenter.onLoidSubmit(loidAuthInfo);
                    break;
                case R.id.btn_frag_onusetting_mac:
                    EponAuthInfo authInfo = getEponAuthInfo();
                    if (authInfo == null) {
                        break;
                    }
                    presenter.setEponAuthInfo(authInfo);
                    break;
                case R.id.btn_frag_onusetting_sn:
                    GponAuthInfo gponAuthInfo = getGponAuthInfo();
                    if (gponAuthInfo == null) {
                        break;
                    }
                    presenter.onGponSubmit(gponAuthInfo);
                    break;
                case R.id.btn_frag_onusetting_password:
                    String password = getPassword();
                    presenter.onPasswordSubmit(password);
                    break;
                case R.id.btn_frag_onusetting_reset:
                    presenter.reset();
                    break;
            }
        }
    };

    /**
     * Unlike showEponAuthInfo and showGponAuthInfo, obj is dereferenced with no null check, so
     * callers must pass a non-null value; a null password clears the field.
     */
    @Override
    public void fillLoid(LoidAuthInfo obj) {
        String loid = obj.getLoid();
        String loidPassword = obj.getPassword();
        loidEdit.setText(loid);
        loidPwdEdit.setText(loidPassword);

    }

    /**
     * The new presenter is not stored here; the presenter field gets its value only through
     * setPresenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        new AuthSettingPresenter(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty text shows an alert and returns null; otherwise the full text is returned unchanged,
     * spaces included.
     */
    @Override
    public String getPassword() {

        Editable passwordText = passwordEdit.getText();
        if (TextUtils.isEmpty(passwordText)) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_PasswordNotAllowNull));
            return null;
        }
        String password = passwordText.toString();
        return password;
    }

    /**
     * The LOID must be non-empty, while an empty LOID password becomes null rather than an empty
     * string, e.g. LOID "abc" with a blank password yields LoidAuthInfo("abc", null).
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() {


        Editable loidText = loidEdit.getText();
        Editable loidPassword = loidPwdEdit.getText();

        if (TextUtils.isEmpty(loidText)) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_LOIDNotAllowNull));
            return null;
        }

        if (TextUtils.isEmpty(loidPassword)) {
            return new LoidAuthInfo(loidText.toString(), null);
        } else {
            return new LoidAuthInfo(loidText.toString(), loidPassword.toString());
        }


    }

    @Override
    public EponAuthInfo getEponAuthInfo() {


        Editable macText = macEdit.getText();
        // Empty text and any text that CommonUtils.isMacAddress refuses share one alert; accepted
        // text is wrapped unchanged.
        if (TextUtils.isEmpty(macText) || !CommonUtils.isMacAddress(macText.toString())) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_InputCorrectMAC));
            return null;
        }

        return new EponAuthInfo(macText.toString());

    }

    @Override
    public GponAuthInfo getGponAuthInfo() {


        Editable snText = snEdit.getText();
        Editable snPwdText = snPwdEdit.getText();


        // Requiring at least 12 characters guarantees the substring(4) below has at least 8
        // characters to scan and cannot throw.
        if (TextUtils.isEmpty(snText) || snText.length() < 12) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_InputCorrectSN));
            return null;
        }
        // after the 4-character prefix exactly 8 upper-case hex digits are expected
        String snVendorSimpleName = snText.toString().substring(4);
        // Counts each hex character anywhere in the suffix: "ABCD1234ABCD" leaves "1234ABCD", 8
        // matches, accepted; "ABCD1234abcd" matches only "1234", count 4, rejected.
        Matcher matcher = HEX_PATTERN.matcher(snVendorSimpleName);
        int matcherCount = 0;
        while (matcher.find()) {
            matcherCount++;
        }
        if (matcherCount != 8) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_InputCorrectSN));
            return null;
        }


        // An empty SN password is sent as null; otherwise its length must be 10 or less, so 10
        // characters pass and 11 show an alert.
        if (TextUtils.isEmpty(snPwdText)) {
            return new GponAuthInfo(snText.toString(), null);
        }

        if (snPwdText.length() > 10) {
            CommonUtils.showAlertDialog(getActivity(), getString(R.string.idPrompt), getString(R.string.id_InputCorrectSNPwd));
            return null;
        }

        return new GponAuthInfo(snText.toString(), snPwdText.toString());

    }

    /**
     * Only gaining focus acts. Each case hides all four submit buttons and then shows its own
     * group's button, so exactly one is visible afterwards.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.et_frag_onusetting_loid:
                case R.id.et_frag_onusetting_loidpwd:
                    Logger.log(TAG, "click loid");
                    hideAuthButtons();
                    loidButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.et_frag_onusetting_sn_pwd:
                case R.id.et_frag_onusetting_sn_sn:
                    Logger.log(TAG, "click sn");
                    hideAuthButtons();
                    snButton.setVisibility(View.VISIBLE);

                    break;
                case R.id.et_frag_onusetting_mac:
                    Logger.log(TAG, "click mac");
                    hideAuthButtons();
                    macButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.et_frag_onusetting_password:

                    hideAuthButtons();
                    passwordButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * The cast throws ClassCastException if the host is not a BaseActivity; a detached fragment
     * with a null activity skips start.
     */
    @Override
    public void onResume() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            BaseFragment fragment = activity.currentFragment;
            if (fragment != null && fragment instanceof AuthSettingFragment) {
                presenter.start();
            }
        }
        super.onResume();
    }

    /**
     * All views are looked up before any listener is registered, because the focus and click
     * handlers use the button and edit fields directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_onusetting_auth, container, false);

        this.loidEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_loid);
        this.loidPwdEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_loidpwd);
        this.macEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_mac);
        this.passwordEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_password);
        this.snEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_sn_sn);
        this.snPwdEdit = (EditText) rootView.findViewById(R.id.et_frag_onusetting_sn_pwd);

        this.loidButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_loid);
        this.macButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_mac);
        this.passwordButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_password);
        this.resetButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_reset);
        this.snButton = (Button) rootView.findViewById(R.id.btn_frag_onusetting_sn);

        this.macLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_mac);
        this.passwordLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_password);
        this.snLayout = (LinearLayout) rootView.findViewById(R.id.ll_frag_onusetting_sn);

        this.onuTypeText = (TextView) rootView.findViewById(R.id.tv_frag_onusetting_onu_type);

        // getPreferences gives a private file tied to this activity class, so the eLink flag is
        // read back there on the next onCreateView.
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        eLinkCheckBox = (CheckBox) rootView.findViewById(R.id.checkboxELink);
        // The listener is attached before setChecked below, so when the saved value is true,
        // restoring it fires the listener and commits true again; commit writes synchronously.
        eLinkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("isELink", b).commit();
            }
        });
        eLinkCheckBox.setChecked(prefs.getBoolean("isELink", false));

        // A null PonType would make this switch throw NullPointerException. EPON hides the SN
        // section and GPON hides the MAC section; any other value leaves both visible and the type
        // label unchanged.
        PonType ponType = DeviceSession.getInstance().getPonType();
        switch (ponType) {
            case EPON:
                onuTypeText.setText("EPON");
                snLayout.setVisibility(View.GONE);
                break;
            case GPON:
                onuTypeText.setText("GPON");
                macLayout.setVisibility(View.GONE);
                break;
        }

        SettingsStore settingsStore = SettingsStore.getInstance(getActivity());
        String operatorName = settingsStore.getProfile().getOperatorName();
        // The password section appears only when the stored operator name is non-empty and
        // contains the fixed marker, compared case-sensitively.
        if (!TextUtils.isEmpty(operatorName) && operatorName.contains("CMCC")) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        // Focus listeners decide which submit button is visible; reset has no input field and gets
        // only a click listener.
        this.macEdit.setOnFocusChangeListener(this);
        this.loidEdit.setOnFocusChangeListener(this);
        this.loidPwdEdit.setOnFocusChangeListener(this);
        this.snEdit.setOnFocusChangeListener(this);
        this.snPwdEdit.setOnFocusChangeListener(this);
        this.passwordEdit.setOnFocusChangeListener(this);
        this.snButton.setOnClickListener(clickListener);
        this.resetButton.setOnClickListener(clickListener);
        this.loidButton.setOnClickListener(clickListener);
        this.macButton.setOnClickListener(clickListener);
        this.passwordButton.setOnClickListener(clickListener);
        return rootView;
    }

    private CheckBox eLinkCheckBox;

    @Override
    public void setPresenter(SettingContracts.AuthSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPassword(String obj) {
        String password = obj;
        this.passwordEdit.setText(password);
    }

    /**
     * A null obj leaves the MAC field as it was.
     */
    @Override
    public void showEponAuthInfo(EponAuthInfo obj) {
        if (obj != null) {
            String mac = obj.getMac();
            this.macEdit.setText(mac);
        }
    }

    /**
     * A null obj leaves both fields as they were; a non-null obj with a null password clears the
     * SN password field.
     */
    @Override
    public void showGponAuthInfo(GponAuthInfo obj) {
        if (obj != null) {
            String sn = obj.getSn();
            String password = obj.getPassword();
            this.snEdit.setText(sn);
            this.snPwdEdit.setText(password);
        }
    }

    /**
     * Unlike onCreateView, which only hides, this sets both sections explicitly, so it can re-show
     * a section hidden earlier; a null value throws NullPointerException.
     */
    @Override
    public void showPonType(PonType obj) {
        PonType ponType = obj;
        switch (ponType) {
            case EPON:
                macLayout.setVisibility(View.VISIBLE);
                snLayout.setVisibility(View.GONE);
                break;
            case GPON:
                macLayout.setVisibility(View.GONE);
                snLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The null checks let this run safely before onCreateView has bound the buttons.
     */
    private void hideAuthButtons() {
        if (this.loidButton != null) {
            this.loidButton.setVisibility(View.GONE);
        }
        if (this.macButton != null) {
            this.macButton.setVisibility(View.GONE);
        }
        if (this.snButton != null) {
            this.snButton.setVisibility(View.GONE);
        }
        if (this.passwordButton != null) {
            this.passwordButton.setVisibility(View.GONE);
        }
    }

}

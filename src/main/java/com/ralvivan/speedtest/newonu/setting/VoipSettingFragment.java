/*
 * Shows an ONU's VoIP settings and sends edited ones back through the presenter. A spinner picks
 * one of three protocol forms (IMSSIP, SIP, H.248), each inflated once and swapped into a frame.
 * Every selection change writes the protocol onto one VoIP object that the fragment owns. The
 * apply button reads only the active form into that object and passes it to saveVoip. showVoip
 * fills all three forms from a loaded VoIP and moves the spinner, which in turn updates that same
 * object. The presenter is started in onResume only when this page is the activity's current
 * fragment, and it is stopped in onPause.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseActivity;
import com.ralvivan.speedtest.newonu.BaseFragment;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.util.ProtocolUtils;

/**
 * Page shows ONU VoIP settings.
 *
 * @see SettingContracts.VoipView
 */
public final class VoipSettingFragment extends BaseFragment implements SettingContracts.VoipView, View.OnClickListener {
    private static String TAG = VoipSettingFragment.class.getName();

    private Spinner protocolSpinner;
    private Button applyButton;
    private Spinner ephemeralTermIdUniformSpinner;
    /**
     * The one VoIP this page edits, created in onCreateView. The two spinner listeners write the
     * protocol and the uniform flag into it as soon as they change, and collectVoIP writes the
     * rest. showVoip fills widgets only and never replaces this object.
     */
    private VoIP voip;
    /**
     * Holds exactly one protocol form at a time; the protocol spinner listener swaps its child.
     */
    private FrameLayout container;
    /**
     * Each form is inflated once and kept while it is detached, so text typed into a hidden form
     * is still there when the user switches back.
     */
    private View imssipView;
    private View sipView;
    private View h248View;
    //IMSSIP 模块
    private EditText imssipRegistrarServer;
    private EditText imssipRegistrarServerPort;
    private EditText imssipProxyServer;
    private EditText imssipProxyPort;
    private EditText imssipOutboundProxyServer;
    private EditText imssipOutboundProxyPort;
    private EditText imssipDisplayNumber;
    private EditText imssipDisplayName;
    private EditText imssipAccount;
    private EditText imssipPassword;
    private EditText imssipPrePrxServer;
    private EditText imssipDomainName;
    private CheckBox imssipEnablePort;

    //SIP 模块
    private EditText sipRegistrarServer;
    private EditText sipRegistrarServerPort;
    private EditText sipProxyServer;
    private EditText sipProxyPort;
    private EditText sipOutboundProxyServer;
    private EditText sipOutboundProxyPort;
    private EditText sipDisplayName;
    private EditText sipAccount;
    private EditText sipPassword;
    private EditText sipPrePrxServer;
    private CheckBox sipEnablePort;


    //H248 模块
    private EditText h248DeviceId;
    private EditText h248MgPort;
    private EditText h248MgControllerServer;
    private EditText h248MgControllerPort;
    private EditText h248SbMgControllerServer;
    private EditText h248SbControllerPort;
    private EditText h248EphemeralTermIdNum;
    private EditText h248PhysicalTermId;
    /**
     * Assigned only through setPresenter; apply, onResume and onPause all use it.
     */
    private SettingContracts.VoipPresenter settingPresenter;

    /**
     * Must run after bindViews, because every widget used here is null until bindViews has looked
     * it up.
     */
    private void bindListeners() {
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The switch matches on the label text, not the index, so the labels must equal
                // these cases exactly. An unmatched label falls back to the SIP form. showVoip
                // separately assumes that indices 0, 1 and 2 are IMSSIP, SIP and H.248.
                String[] protocols = getResources().getStringArray(R.array.strArrayOnuVoipProtocol);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                View selectedProtocolView;
                switch (protocols[i]) {
                    case "IMSSIP":

                        selectedProtocolView = imssipView;
                        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.IMSSIP);
                        break;
                    case "SIP":

                        selectedProtocolView = sipView;
                        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.SIP);
                        break;

                    case "H.248":
                        selectedProtocolView = h248View;
                        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.H248);
                        break;
                    default:

                        selectedProtocolView = sipView;
                        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.SIP);
                        break;
                }
                // A view can have only one parent. If the same protocol is selected again, its
                // form is still attached, and adding it without first removing all children would
                // throw.
                container.removeAllViews();
                container.addView(selectedProtocolView, lp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Position 1 means uniform and any other position means not uniform. showVoip uses the
        // same mapping when it sets this spinner from the loaded flag.
        ephemeralTermIdUniformSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // FIXME remove magic numbers
                boolean isUniform = position == 1;

                voip.setVoIPH248EphemeralTermIDUniform(isUniform);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The apply click is handled in onClick, which checks the view id.
        applyButton.setOnClickListener(this);
    }


    /**
     * Returns null after showing a toast if any required field of the active protocol is empty.
     * Integer.parseInt throws NumberFormatException for a port or number field that is not a plain
     * int, and onClick catches it. The VoIP is changed in place, so any fields written before a
     * failing parse keep their new values.
     */
    private VoIP collectVoIP() {
        if (voip != null) {
            switch (voip.getVoIPSIPProtocol()) {
                case IMSSIP:
                    //编辑框
                    Editable imssipRegistrarServerEditable = imssipRegistrarServer.getText();
                    Editable imssipRegistrarServerPortEditable = imssipRegistrarServerPort.getText();
                    Editable imssipProxyServerEditable = imssipProxyServer.getText();
                    Editable imssipProxyPortEditable = imssipProxyPort.getText();
                    Editable imssipOutboundProxyServerEditable = imssipOutboundProxyServer.getText();
                    Editable imssipOutboundProxyPortEditable = imssipOutboundProxyPort.getText();
                    Editable imssipDisplayNumberEditable = imssipDisplayNumber.getText();
                    Editable imssipDisplayNameEditable = imssipDisplayName.getText();
                    Editable imssipAccountEditable = imssipAccount.getText();
                    Editable imssipPasswordEditable = imssipPassword.getText();
                    Editable imssipPrePrxServerEditable = imssipPrePrxServer.getText();
                    Editable imssipDomainNameEditable = imssipDomainName.getText();
                    // All twelve IMSSIP text fields are required. The enable-port checkbox is read
                    // as it stands, with no check.
                    if (TextUtils.isEmpty(imssipRegistrarServerEditable) || TextUtils.isEmpty(imssipRegistrarServerPortEditable) ||
                            TextUtils.isEmpty(imssipProxyServerEditable) || TextUtils.isEmpty(imssipProxyPortEditable) ||
                            TextUtils.isEmpty(imssipOutboundProxyServerEditable) || TextUtils.isEmpty(imssipOutboundProxyPortEditable) ||
                            TextUtils.isEmpty(imssipDisplayNumberEditable) || TextUtils.isEmpty(imssipDisplayNameEditable) ||
                            TextUtils.isEmpty(imssipAccountEditable) || TextUtils.isEmpty(imssipPasswordEditable) ||
                            TextUtils.isEmpty(imssipPrePrxServerEditable) || TextUtils.isEmpty(imssipDomainNameEditable)) {
                        ToastUtils.showShort(R.string.key_paramcanntempty);
                        return null;
                    } else {
                        voip.setVoIPBasicRegistrarServer(imssipRegistrarServerEditable.toString());
                        // For example, "5060" becomes 5060, while "50 60" or "99999999999" throws
                        // NumberFormatException, which reaches onClick.
                        voip.setVoIPBasicRegistrarServerPort(Integer.parseInt(imssipRegistrarServerPortEditable.toString()));
                        voip.setVoIPBasicSIPProxyAddr(imssipProxyServerEditable.toString());
                        voip.setVoIPBasicSIPProxyPort(Integer.parseInt(imssipProxyPortEditable.toString()));
                        voip.setVoIPBasicSIPOutboundProxyAddr(imssipOutboundProxyServerEditable.toString());
                        voip.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(imssipOutboundProxyPortEditable.toString()));
                        voip.setVoIPBasicSIPDisplayNumber(imssipDisplayNumberEditable.toString());
                        voip.setVoIPBasicSIPDisplayName(imssipDisplayNameEditable.toString());
                        voip.setVoIPBasicSIPAuthenticationName(imssipAccountEditable.toString());
                        voip.setVoIPBasicSIPPassword(imssipPasswordEditable.toString());
                        voip.setVoIPBasicSIPPrePrxServer(imssipPrePrxServerEditable.toString());
                        voip.setVoIPAdvancedSIPDomain(imssipDomainNameEditable.toString());
                        voip.setVoIPBasicPortEnable(imssipEnablePort.isChecked());
                        return voip;
                    }

                // These are the same basic VoIP setters as IMSSIP, minus display number and
                // domain, so both forms write to the same fields of the object.
                case SIP:
                    //编辑框
                    Editable sipRegistrarServerEditable = sipRegistrarServer.getText();
                    Editable sipRegistrarServerPortEditable = sipRegistrarServerPort.getText();
                    Editable sipProxyServerEditable = sipProxyServer.getText();
                    Editable sipProxyPortEditable = sipProxyPort.getText();
                    Editable sipOutboundProxyServerEditable = sipOutboundProxyServer.getText();
                    Editable sipOutboundProxyPortEditable = sipOutboundProxyPort.getText();
                    Editable sipDisplayNameEditable = sipDisplayName.getText();
                    Editable sipAccountEditable = sipAccount.getText();
                    Editable sipPasswordEditable = sipPassword.getText();
                    Editable sipPrePrxServerEditable = sipPrePrxServer.getText();
                    if (TextUtils.isEmpty(sipRegistrarServerEditable) || TextUtils.isEmpty(sipRegistrarServerPortEditable) ||
                            TextUtils.isEmpty(sipProxyServerEditable) || TextUtils.isEmpty(sipProxyPortEditable) ||
                            TextUtils.isEmpty(sipOutboundProxyServerEditable) || TextUtils.isEmpty(sipOutboundProxyPortEditable) ||
                            TextUtils.isEmpty(sipDisplayNameEditable) || TextUtils.isEmpty(sipAccountEditable) ||
                            TextUtils.isEmpty(sipPasswordEditable) || TextUtils.isEmpty(sipPrePrxServerEditable)) {
                        // Resolves the string first and then shows the same message the other
                        // branches show by resource id.
                        ToastUtils.showShort(getString(R.string.key_paramcanntempty));
                        return null;
                    } else {
                        voip.setVoIPBasicRegistrarServer(sipRegistrarServerEditable.toString());
                        voip.setVoIPBasicRegistrarServerPort(Integer.parseInt(sipRegistrarServerPortEditable.toString()));
                        voip.setVoIPBasicSIPProxyAddr(sipProxyServerEditable.toString());
                        voip.setVoIPBasicSIPProxyPort(Integer.parseInt(sipProxyPortEditable.toString()));
                        voip.setVoIPBasicSIPOutboundProxyAddr(sipOutboundProxyServerEditable.toString());
                        voip.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(sipOutboundProxyPortEditable.toString()));
                        voip.setVoIPBasicSIPDisplayName(sipDisplayNameEditable.toString());
                        voip.setVoIPBasicSIPAuthenticationName(sipAccountEditable.toString());
                        voip.setVoIPBasicSIPPassword(sipPasswordEditable.toString());
                        voip.setVoIPBasicSIPPrePrxServer(sipPrePrxServerEditable.toString());
                        voip.setVoIPBasicPortEnable(sipEnablePort.isChecked());
                        return voip;
                    }

                // The uniform flag is not read here, because the spinner listener wrote it onto
                // voip when the selection changed.
                case H248:
                    //编辑框
                    Editable h248DeviceIdEditable = h248DeviceId.getText();
                    Editable h248MgPortEditable = h248MgPort.getText();
                    Editable h248MgControllerServerEditable = h248MgControllerServer.getText();
                    Editable h248MgControllerPortEditable = h248MgControllerPort.getText();
                    Editable h248SbMgControllerServerEditable = h248SbMgControllerServer.getText();
                    Editable h248SbControllerPortEditable = h248SbControllerPort.getText();
                    Editable h248EphemeralTermIdNumEditable = h248EphemeralTermIdNum.getText();
                    Editable h248PhysicalTermIdEditable = h248PhysicalTermId.getText();
                    if (TextUtils.isEmpty(h248DeviceIdEditable) || TextUtils.isEmpty(h248MgPortEditable) ||
                            TextUtils.isEmpty(h248MgControllerServerEditable) || TextUtils.isEmpty(h248MgControllerPortEditable) ||
                            TextUtils.isEmpty(h248SbMgControllerServerEditable) || TextUtils.isEmpty(h248SbControllerPortEditable) ||
                            TextUtils.isEmpty(h248EphemeralTermIdNumEditable) || TextUtils.isEmpty(h248PhysicalTermIdEditable)) {
                        ToastUtils.showShort(R.string.key_paramcanntempty);
                        return null;
                    } else {
                        voip.setVoIPH248DeviceID(h248DeviceIdEditable.toString());
                        voip.setVoIPH248MGPort(Integer.parseInt(h248MgPortEditable.toString()));
                        voip.setVoIPH248MGControler(h248MgControllerServerEditable.toString());
                        voip.setVoIPH248MGControlerPort(Integer.parseInt(h248MgControllerPortEditable.toString()));
                        voip.setVoIPH248SBMGControler(h248SbMgControllerServerEditable.toString());
                        voip.setVoIPH248SBMGControlerPort(Integer.parseInt(h248SbControllerPortEditable.toString()));
                        // The ephemeral term id count is parsed the same way as the ports, so a
                        // non-numeric count also ends in the onClick catch.
                        voip.setVoIPH248EphemeralTermIDNum(Integer.parseInt(h248EphemeralTermIdNumEditable.toString()));
                        voip.setVoIPH248PhysicalTermID(h248PhysicalTermIdEditable.toString());
                        return voip;
                    }
            }
        }
        // Reached only when voip is null, which returns null, or when the protocol matches none of
        // the three cases, in which case the object goes back unchanged.
        return voip;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVoipSet:
                VoIP currentVoIP;
                try {
                    currentVoIP = collectVoIP();
                } catch (NumberFormatException e) {
                    // A non-numeric or out-of-range value shows the same "cannot be empty" message
                    // and skips saving.
                    ToastUtils.showShort(R.string.key_paramcanntempty);
                    break;
                }
                if (currentVoIP != null) {
                    settingPresenter.saveVoip(currentVoIP);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        // The presenter is stopped before the fragment is paused, so it stops working before this
        // page leaves the foreground.
        settingPresenter.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The presenter is started only when the hosting activity reports this fragment as
        // current. This keeps a hidden tab from loading VoIP data. Resumed first: the load is
        // bound until PAUSE, which the lifecycle would still hold.
        super.onResume();
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            if (activity.currentFragment != null) {
                if (activity.currentFragment instanceof VoipSettingFragment)
                    settingPresenter.start();
            }
        }
    }

    /**
     * imssipView, sipView and h248View must already be inflated. Each lookup runs inside its own
     * form, so the etprePrxServer id found in both the IMSSIP and SIP forms still resolves to two
     * separate widgets.
     */
    private void bindViews(View view) {
        protocolSpinner = (Spinner) view.findViewById(R.id.spVoipProtocol);
        container = (FrameLayout) view.findViewById(R.id.container);
        applyButton = (Button) view.findViewById(R.id.btnVoipSet);

        //IMSSIP
        imssipRegistrarServer = (EditText) imssipView.findViewById(R.id.etImssipRegistrarServer);
        imssipRegistrarServerPort = (EditText) imssipView.findViewById(R.id.etImssipRegistrarServerPort);
        imssipProxyServer = (EditText) imssipView.findViewById(R.id.etImssipProxyServer);
        imssipProxyPort = (EditText) imssipView.findViewById(R.id.etImssipProxyPort);
        imssipOutboundProxyServer = (EditText) imssipView.findViewById(R.id.etImssipOutboundProxyServer);
        imssipOutboundProxyPort = (EditText) imssipView.findViewById(R.id.etImssipOutboundProxyPort);
        imssipDisplayNumber = (EditText) imssipView.findViewById(R.id.etImssipDisplayNumber);
        imssipDisplayName = (EditText) imssipView.findViewById(R.id.etImssipDisplayName);
        imssipAccount = (EditText) imssipView.findViewById(R.id.etImssipAccount);
        imssipPassword = (EditText) imssipView.findViewById(R.id.etPassword);
        imssipPrePrxServer = (EditText) imssipView.findViewById(R.id.etprePrxServer);
        imssipDomainName = (EditText) imssipView.findViewById(R.id.etDom0ainname);
        imssipEnablePort = (CheckBox) imssipView.findViewById(R.id.imssipenableport);

        //SIP
        sipRegistrarServer = (EditText) sipView.findViewById(R.id.etSipRegistrarServer);
        sipRegistrarServerPort = (EditText) sipView.findViewById(R.id.etSipRegistrarServerPort);
        sipProxyServer = (EditText) sipView.findViewById(R.id.etSIPProxyServer);
        sipProxyPort = (EditText) sipView.findViewById(R.id.etSipProxyPort);
        sipOutboundProxyServer = (EditText) sipView.findViewById(R.id.etSipOutboundProxyServer);
        sipOutboundProxyPort = (EditText) sipView.findViewById(R.id.etSipOutboundProxyPort);
        sipDisplayName = (EditText) sipView.findViewById(R.id.etSipDisplayName);
        sipAccount = (EditText) sipView.findViewById(R.id.etSipAccount);
        sipPassword = (EditText) sipView.findViewById(R.id.etSipPassword);
        sipPrePrxServer = (EditText) sipView.findViewById(R.id.etprePrxServer);
        sipEnablePort = (CheckBox) sipView.findViewById(R.id.sipenableport);

        //H248

        h248DeviceId = (EditText) h248View.findViewById(R.id.etH248DeviceID);
        h248MgPort = (EditText) h248View.findViewById(R.id.etH248MGPort);
        h248MgControllerServer = (EditText) h248View.findViewById(R.id.etH248MGIPServer);
        h248MgControllerPort = (EditText) h248View.findViewById(R.id.etH248ControlerPort);
        h248SbMgControllerServer = (EditText) h248View.findViewById(R.id.etH248SBMGIPServer);
        h248SbControllerPort = (EditText) h248View.findViewById(R.id.etH248SBControlerPort);
        // The uniform spinner belongs to the H.248 form, so it is found inside h248View and not
        // inside the page layout.
        ephemeralTermIdUniformSpinner = (Spinner) h248View.findViewById(R.id.spEphemeralTermIDUniform);
        h248EphemeralTermIdNum = (EditText) h248View.findViewById(R.id.etH248EphemeralTermIDNum);
        h248PhysicalTermId = (EditText) h248View.findViewById(R.id.etH248PhysicalTermID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定Presenter与当前View(Fragment)
        new VoipSettingPresenter(getActivity(), this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onusetting_voip, container, false);
        // Each time the view is created it gets a fresh VoIP, so values collected before a view
        // rebuild are not carried over.
        voip = new VoIP();
        //动态加载不同布局。
        this.container = (FrameLayout) view.findViewById(R.id.container);
        // Passing the frame with attachToRoot false supplies layout params without attaching; the
        // protocol listener adds the chosen form later.
        imssipView = inflater.inflate(R.layout.view_onu_voip_imssip, this.container, false);
        sipView = inflater.inflate(R.layout.view_onu_voip_sip, this.container, false);
        h248View = inflater.inflate(R.layout.view_onu_voip_h248, this.container, false);
        bindViews(view);
        bindListeners();
        // Starts on index 1, which showVoip treats as SIP. The listener then adds sipView to the
        // frame and writes SIP onto voip when the selection is dispatched.
        protocolSpinner.setSelection(1);
        return view;
    }

    @Override
    public void setPresenter(SettingContracts.VoipPresenter presenter) {
        this.settingPresenter = ProtocolUtils.requireNonNull(presenter);
    }


    @Override
    public void showVoip(VoIP v) {
        // Moving the spinner lets its listener swap the visible form and write the protocol onto
        // voip. This method does not set the protocol itself.
        switch (v.getVoIPSIPProtocol()) {
            case IMSSIP:

                protocolSpinner.setSelection(0);
                break;

            case SIP:

                protocolSpinner.setSelection(1);
                break;
            case H248:

                protocolSpinner.setSelection(2);
                break;
            default:
                // For an unmatched protocol the spinner stays where it is, but every form below is
                // still filled.
                Logger.e(TAG, "SIPProtocol unknow");
                break;
        }

        // VoIP holds one set of basic SIP values, so both the IMSSIP and SIP forms get the same
        // values. All three forms are filled whatever protocol is active, so switching protocols
        // shows loaded values.
        imssipRegistrarServer.setText(v.getVoIPBasicRegistrarServer());
        // Numbers are shown as text, so a loaded 0 appears as "0". That passes the empty check in
        // collectVoIP and is sent back as 0.
        imssipRegistrarServerPort.setText(String.valueOf(v.getVoIPBasicRegistrarServerPort()));
        imssipProxyServer.setText(v.getVoIPBasicSIPProxyAddr());
        imssipProxyPort.setText(String.valueOf(v.getVoIPBasicSIPProxyPort()));
        imssipOutboundProxyServer.setText(v.getVoIPBasicSIPOutboundProxyAddr());
        imssipOutboundProxyPort.setText(String.valueOf(v.getVoIPBasicSIPOutboundProxyPort()));
        imssipDisplayNumber.setText(v.getVoIPBasicSIPDisplayNumber());
        imssipDisplayName.setText(v.getVoIPBasicSIPDisplayName());
        imssipAccount.setText(v.getVoIPBasicSIPAuthenticationName());
        imssipPassword.setText(v.getVoIPBasicSIPPassword());
        sipPrePrxServer.setText(v.getVoIPBasicSIPPrePrxServer());
        sipEnablePort.setChecked(v.isVoIPBasicPortEnable());


        imssipPrePrxServer.setText(v.getVoIPBasicSIPPrePrxServer());
        imssipDomainName.setText(v.getVoIPAdvancedSIPDomain());
        imssipEnablePort.setChecked(v.isVoIPBasicPortEnable());

        h248DeviceId.setText(v.getVoIPH248DeviceID());
        h248MgPort.setText(String.valueOf(v.getVoIPH248MGPort()));
        h248MgControllerServer.setText(v.getVoIPH248MGControler());
        h248MgControllerPort.setText(String.valueOf(v.getVoIPH248MGControlerPort()));
        h248SbMgControllerServer.setText(v.getVoIPH248SBMGControler());
        h248SbControllerPort.setText(String.valueOf(v.getVoIPH248SBMGControlerPort()));
        // Maps true to position 1, the position the uniform listener reads as uniform.
        final int m = v.isVoIPH248EphemeralTermIDUniform() ? 1 : 0;
        if (m == 1) Logger.d(TAG, "true");
        ephemeralTermIdUniformSpinner.setSelection(m);
        h248EphemeralTermIdNum.setText(String.valueOf(v.getVoIPH248EphemeralTermIDNum()));
        h248PhysicalTermId.setText(v.getVoIPH248PhysicalTermID());


        sipRegistrarServer.setText(v.getVoIPBasicRegistrarServer());
        sipRegistrarServerPort.setText(String.valueOf(v.getVoIPBasicRegistrarServerPort()));
        sipProxyServer.setText(v.getVoIPBasicSIPProxyAddr());
        sipProxyPort.setText(String.valueOf(v.getVoIPBasicSIPProxyPort()));
        sipOutboundProxyServer.setText(v.getVoIPBasicSIPOutboundProxyAddr());
        sipOutboundProxyPort.setText(String.valueOf(v.getVoIPBasicSIPOutboundProxyPort()));
        sipDisplayName.setText(v.getVoIPBasicSIPDisplayName());
        sipAccount.setText(v.getVoIPBasicSIPAuthenticationName());
        sipPassword.setText(v.getVoIPBasicSIPPassword());
    }
}

/*
 * Screen for optical power measurement that acts as the view half of a presenter pair. onCreate
 * binds the layout's widgets and builds a PonPresenterImpl, which hands itself back through
 * setPresenter, then asks it to check the device's current front-desk function. The presenter
 * calls back showWaveGroup to choose which wavelength buttons appear, showOpticalPower with each
 * reading, and handleStatus to show messages or close the screen. Wavelength button clicks go to
 * presenter.setWaveLength, and a second back press within two seconds stops the measurement before
 * leaving.
 */
package com.ralvivan.speedtest.pon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.support.openapi.PonTestOpenApi;

/*光功率测试界面*/
public class PonActivity extends BaseDialogActivity implements PonContract.PonView {

    /**
     * ButterKnife binds these fields in onCreate, so every view field is null until then.
     */
    @BindView(R.id.txponlength)
    TextView mWaveLengthTextView;

    @BindView(R.id.txponvaluedb)
    TextView mdBmTextView;

    @BindView(R.id.txponvalueum)
    TextView mWattTextView;

    @BindView(R.id.labponunitum)
    TextView mWattUnitTextView;

    /**
     * The number in each button's name is the wavelength value its click sends to the presenter.
     */
    @BindView(R.id.button850)
    Button button850;
    @BindView(R.id.button1300)
    Button button1300;
    @BindView(R.id.button1310)
    Button button1310;
    @BindView(R.id.button1490)
    Button button1490;
    @BindView(R.id.button1550)
    Button button1550;
    @BindView(R.id.button1577)
    Button button1577;
    @BindView(R.id.button1270)
    Button button1270;
    @BindView(R.id.button1625)
    Button button1625;

    @BindView(R.id.textView_state)
    TextView textViewState;//显示pon模块状态

    private Context context;
    private Activity activity;
    /**
     * Set by the presenter's own constructor through setPresenter, so it is non-null once onCreate
     * has built the presenter; the click listeners and onBackPressed rely on that.
     */
    private PonContract.PonPresenter presenter;


    /**
     * Time of the last back press that only showed the hint; starting at zero means the first
     * press always shows it.
     */
    private long lastBackPressTime = 0;
    public static String logTag = "PonActivity";

    /**
     * Shows or hides buttons for the group type the presenter read from the device. Types 0 and 3
     * set most buttons, while types 1 and 2 change only a few and leave the rest as the layout or
     * an earlier call set them. Any other type only hides 1270 and 1625. For example, type 1 on a
     * fresh layout hides 850 and 1300 and shows 1270 and 1625.
     */
    @Override
    public void showWaveGroup(int type) {
        switch (type) {
            case 0:
                button850.setVisibility(View.VISIBLE);
                button1300.setVisibility(View.VISIBLE);
                button1310.setVisibility(View.VISIBLE);
                button1490.setVisibility(View.VISIBLE);
                button1550.setVisibility(View.VISIBLE);
                button1577.setVisibility(View.VISIBLE);
                button1270.setVisibility(View.GONE);
                button1625.setVisibility(View.GONE);
                break;
            case 1:
                button850.setVisibility(View.GONE);
                button1300.setVisibility(View.GONE);
                button1270.setVisibility(View.VISIBLE);
                button1625.setVisibility(View.VISIBLE);
                break;
            case 2:
                button1577.setVisibility(View.GONE);
                button1270.setVisibility(View.GONE);
                break;
            case 3:

                button850.setVisibility(View.GONE);
                button1300.setVisibility(View.VISIBLE);
                button1310.setVisibility(View.VISIBLE);
                button1490.setVisibility(View.VISIBLE);
                button1550.setVisibility(View.VISIBLE);
                button1577.setVisibility(View.VISIBLE);
                button1270.setVisibility(View.VISIBLE);

                break;
            default:
                button1270.setVisibility(View.GONE);
                button1625.setVisibility(View.GONE);

        }

        // setOnClickListener replaces any earlier listener, so calling this method again does not
        // stack clicks.
        button850.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(850);
            }
        });
        button1300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1300);
            }
        });
        button1310.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1310);
            }
        });
        button1490.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1490);
            }
        });
        button1550.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1550);
            }
        });
        button1577.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1577);
            }
        });
        button1270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1270);
            }
        });
        button1625.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWaveLength(1625);
            }
        });
        // The buttons stay disabled until showOpticalPower delivers the first reading, so no
        // wavelength change is sent before the test has produced a value.
        setButtonsEnabled(false);
    }

    @Override
    public void showStatus(int id, String statusString) {
        // The id argument is applied directly as the text colour.
        textViewState.setTextColor(id);
        textViewState.setText(statusString);
    }


    @Override
    public void showConnected() {

    }

    /**
     * Enables or disables the 850 to 1577 buttons together.
     */
    public void setButtonsEnabled(boolean enabled) {
        button850.setEnabled(enabled);
        button1300.setEnabled(enabled);
        button1310.setEnabled(enabled);
        button1490.setEnabled(enabled);
        button1550.setEnabled(enabled);
        button1577.setEnabled(enabled);
    }

    @Override
    public void showDisconnected() {
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void showOpticalPower(final PonTestOpenApi.PonValueBean ponValueBean) {
        mWaveLengthTextView.setText(ponValueBean.wavelength);
        mdBmTextView.setText(ponValueBean.dbmValue);
        mWattTextView.setText(ponValueBean.fwValue);
        mWattUnitTextView.setText(ponValueBean.fwUnit);
        // Each reading updates all four fields and re-enables the buttons that showWaveGroup
        // disabled.
        setButtonsEnabled(true);
    }


    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the recorded time only shows the hint and records the
        // new time. For example, after a hint at time t, a press at t+1500 exits, and a press at
        // t+2500 shows the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The test is stopped before the screen finishes; stopMeasure only logs when there is
            // no connection.
            presenter.stopMeasure();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ponactivity);
        setTitle(R.string.key_pon_title);
        // Marks the screen as live so handleStatus may show dialogs; onDestroy clears the flag.
        created = true;
        ButterKnife.bind(this);
        // The constructor calls setPresenter with itself, so the presenter field is already set
        // when the next line uses it.
        new PonPresenterImpl(this, this, this);
        presenter.checkFrontDesk();

    }

    /**
     * True only between onCreate and onDestroy.
     */
    private boolean created = false;

    @Override
    protected void onDestroy() {
        created = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(PonContract.PonPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void handleStatus(int status, String message) {
        // 225: show the message in a dialog; 76: close this screen
        if (created) {
            // Message dialogs appear only while created is true, but code 76 closes the screen in
            // either state.
            if (status == 225) {
                dialogHelper.showMessage(message);
            }
        }
        if (status == 76) {
            this.finish();
        }
    }
}

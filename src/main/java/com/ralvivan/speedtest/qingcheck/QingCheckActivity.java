/*
 * Drives a single test screen: on creation it asks the presenter whether the module is free,
 * powers it on if so, and then lets the user start a test whose state index lights one of six
 * result indicators. The presenter reports back through onResult codes and onQingCheckState, and
 * this class turns them into dialogs, toasts, progress changes or closing the screen. The alive
 * flag, set in onCreate and cleared in onDestroy, gates every onResult branch, so callbacks
 * arriving after destruction do nothing. Leaving goes through powerOff and then finish, either by
 * a double back press or by confirming the exit dialog.
 */
package com.ralvivan.speedtest.qingcheck;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.DialogHelper2;

public class QingCheckActivity extends BaseDialogActivity implements
		QingCheckContract.QingCheckView {

	@BindView(R.id.btn_clicktest)
	Button btn_clicktest;
	@BindView(R.id.imgv_result_on)
	ImageView imgv_result_on;
	@BindView(R.id.tv_result_on)
	TextView tv_result_on;
	@BindView(R.id.imgv_result_offline)
	ImageView imgv_result_offlinen;
	@BindView(R.id.tv_result_offline)
	TextView tv_result_offline;
	@BindView(R.id.imgv_result_drop)
	ImageView imgv_result_drop;
	@BindView(R.id.tv_result_drop)
	TextView tv_result_drop;
	@BindView(R.id.imgv_result_longlight)
	ImageView imgv_result_longlight;
	@BindView(R.id.tv_result_longlight)
	TextView tv_result_longlight;
	@BindView(R.id.imgv_result_uplowlight)
	ImageView imgv_result_uplowlight;
	@BindView(R.id.tv_result_uplowlight)
	TextView tv_result_uplowlight;
	@BindView(R.id.imgv_result_terminalfault)
	ImageView imgv_result_terminalfault;
	@BindView(R.id.tv_result_terminalfault)
	TextView tv_result_terminalfault;
	@BindView(R.id.textView_state)
	TextView textViewState;
	/**
	 * Assigned by the presenter's constructor through setPresenter, so it stays null until the new
	 * QingCheckPresenterImpl line in onCreate has run.
	 */
	private QingCheckContract.QingCheckPresenter presenter;
	/**
	 * True only between onCreate and onDestroy; onResult ignores every code while it is false.
	 */
	private boolean alive = false;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always count as a fresh one.
	 */
	private long lastBackPressTime = 0;
	public static String TAG = QingCheckActivity.class.getSimpleName();

	// Resets all result indicators, then highlights the one for the given state (-1 highlights none)
	void updateResultViews(int num) {
		tv_result_on.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_result_offline.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_result_drop.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_result_longlight.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_result_uplowlight.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_result_terminalfault.setTextColor(getResources().getColor(R.color.colorPrimary));

		imgv_result_on.setImageDrawable(getResources().getDrawable(R.drawable.circle1));
		imgv_result_offlinen.setImageDrawable(getResources().getDrawable(R.drawable.circle1));
		imgv_result_drop.setImageDrawable(getResources().getDrawable(R.drawable.circle1));
		imgv_result_longlight.setImageDrawable(getResources().getDrawable(R.drawable.circle1));
		imgv_result_uplowlight.setImageDrawable(getResources().getDrawable(R.drawable.circle1));
		imgv_result_terminalfault.setImageDrawable(getResources().getDrawable(R.drawable.circle1));

		// Example: num 3 turns only tv_result_longlight red with circle2; any value outside 0 to 5
		// leaves all six in the reset look.
		switch (num) {
			case 0:
				tv_result_on.setTextColor(getResources().getColor(R.color.red));
				imgv_result_on.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;
			case 1:
				tv_result_offline.setTextColor(getResources().getColor(R.color.red));
				imgv_result_offlinen.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;
			case 2:
				tv_result_drop.setTextColor(getResources().getColor(R.color.red));
				imgv_result_drop.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;
			case 3:
				tv_result_longlight.setTextColor(getResources().getColor(R.color.red));
				imgv_result_longlight.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;
			case 4:
				tv_result_uplowlight.setTextColor(getResources().getColor(R.color.red));
				imgv_result_uplowlight.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;
			case 5:
				tv_result_terminalfault.setTextColor(getResources().getColor(R.color.red));
				imgv_result_terminalfault.setImageDrawable(getResources().getDrawable(R.drawable.circle2));
				break;

		}
	}

	@Override
	public void showConnected() {

	}

	@Override
	public void showDisconnected() {
		dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
	}

	@Override
	public void setPresenter(QingCheckContract.QingCheckPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onQingCheckState(int state) {
		// The test progress shown by the click listener is dismissed before the indicator for
		// state is highlighted.
		DialogHelper2.dismissProgress();
		updateResultViews(state);
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at 10000 ms shows the toast and stores the
		// time, and a press at 11500 ms gives 1500, not above 2000, so it falls through; a press
		// at 12500 ms would instead show the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
			return;
		}
		// The module is powered off before the screen closes.
		presenter.powerOff();
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResult(int resultCode, String response) {
		// For 225 an empty response shows nothing, and the literal Timeout is swapped for a
		// localized message before display.
		if (alive && resultCode == 225) {
			if (!"".equals(response)) {
				if (response.equals("Timeout")) {
					response = getString(R.string.dmm_OutTimeNoReturn);
				}
				dialogHelper.showMessage(response);
			}
		}
		else if (alive && resultCode == 226) {
			if (!"".equals(response)) {
				// Code 226 uses a non-cancelable dialog with only an OK button, so the user must
				// acknowledge the message.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton(R.string.idOk, null);
				builder.setMessage(response);
				builder.setCancelable(false);
				builder.show();
			}
		}

		else if (alive && resultCode == 163) {
			// Codes 163 and 164 both close the screen without any message.
			this.finish();
		} else if (alive && resultCode == 164) {
			this.finish();
		} else if (alive && resultCode == 161) {
			//nothing to do
		} else if (alive && resultCode == 162) {
			if (!"".equals(response)) {
				dialogHelper.showMessage(response);
			}
		} else if (alive && resultCode == 166) {

			// Code 166 shows a failure toast and clears the progress dialog shown for the test.
			Toast.makeText(this, getString(R.string.key_testfalse), Toast.LENGTH_SHORT).show();
			DialogHelper2.dismissProgress();

		} else if (alive && resultCode == 167) {
			// the module is free for this check: enable testing and power it on
			btn_clicktest.setEnabled(true);
			DialogHelper2.dismissProgress();
			presenter.powerOn();
		} else if (alive && resultCode == 168) {
			// the module is held by another test function
			DialogHelper2.dismissProgress();
			dialogHelper.showMessage(response);
		}
	}

	/**
	 * The test button is re-enabled only by onResult code 167, which queryFunction sends when the
	 * module is free; until then the progress dialog stays up.
	 */
	private void initModule() {
		btn_clicktest.setEnabled(false);
		DialogHelper2.showProgress(this, getString(R.string.key_module_init), null);
		presenter.queryFunction();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qing_check);
		setTitle(R.string.key_qingcheck_title);
		alive = true;
		// Views must be bound before setupClickListener and initModule touch btn_clicktest, and
		// the presenter must exist before initModule calls presenter.queryFunction.
		ButterKnife.bind(this);
		// The constructor hands itself back through setPresenter, so the instance is not stored
		// here.
		new QingCheckPresenterImpl(this, this, this);
		setupClickListener();
		initModule();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so results that arrive during or after teardown are ignored by onResult.
		alive = false;
		DialogHelper2.dismissProgress();
		super.onDestroy();
	}

	public void setupClickListener() {
		btn_clicktest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any previous highlight before a new run; the result later arrives through
				// onQingCheckState.
				updateResultViews(-1);
				// Cancelling this progress dialog asks whether to quit instead of just hiding it.
				DialogHelper2.showProgress(context, getString(R.string.key_testing2), new DialogHelper2.DialogCallback() {
					@Override
					public void onCancel() {
						showExitDialog();
					}
				});
				presenter.startQingCheck();
			}
		});
	}

	@Override
	public void showStatus(int color, String s) {
		textViewState.setTextColor(color);
		textViewState.setText(s);
	}

	/**
	 * OK dismisses the progress, powers the module off and closes the screen; Cancel has no
	 * listener and only closes this dialog.
	 */
	private void showExitDialog() {
//定义一个AlertDialog.Builder对象
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DialogHelper2.dismissProgress();
						presenter.powerOff();
						finish();
					}
				}).setNegativeButton(R.string.idCancel, null);
		dialog.setMessage(R.string.key_double_click_exit_test).setCancelable(true).show();
	}
}

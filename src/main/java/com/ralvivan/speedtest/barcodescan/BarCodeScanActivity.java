/*
 * Screen that lists scanned barcodes and offers a scan button, acting as the view for
 * BarCodeScanPresenter. onCreate builds the presenter, attaches the adapter over the barcodes
 * list, keeps the button disabled and asks the presenter to check the front function. The button
 * is enabled once the presenter reports power on. Reads arrive through onBarCodeRead and are
 * appended on the UI thread, and pressing back powers the scanner off before leaving.
 */
package com.ralvivan.speedtest.barcodescan;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.functions.Consumer;
import com.ralvivan.Logger;
import com.jakewharton.rxbinding2.view.RxView;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BarCodeScanActivity extends BaseDialogActivity implements ScanContract.ScanView {

	private static final String TAG = "BarCodeScanActivity";
	@BindView(R.id.scanbutton)
	Button scanbutton;
	@BindView(R.id.barcodeListView)
	ListView barcodeListView;

	BarCodeListViewAdapter adapter;

	public ArrayList<BarCodeItem> barcodes = new ArrayList<>();

	private ScanContract.ScanPresenter presenter;

	/**
	 * Set true at the end of onCreate and false in onDestroy; while it is false, messages through
	 * the dialog helper are suppressed.
	 */
	private boolean active = false;

	private void setScanEnabled(boolean x){
		scanbutton.setEnabled(x);
	}

	@Override
	public void showMessage(int i, String s) {
		if(active){
			dialogHelper.showMessage(s);
		}
	}

	@Override
	public void onFinishRequested(boolean b) {
		if(b){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Powers the scanner off before the activity finishes.
		presenter.stopScan();
		super.onBackPressed();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code_scan);
		ButterKnife.bind(this);
		// The presenter calls setPresenter on this view in its constructor, so presenter is set once this
		// line returns.
		new BarCodeScanPresenter(this, this, this);
		adapter = new BarCodeListViewAdapter(this, barcodes);
		barcodeListView.setAdapter(adapter);
		setScanEnabled(false);

		// throttleFirst lets one click through and drops further clicks for the next second, so
		// rapid taps give one trigger.
		RxView.clicks(scanbutton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) {
				presenter.triggerScan();
				Logger.info(TAG, "程序触发条码");
			}
		});
		active = true;
		this.presenter.checkFrontDesk();
	}
	@Override
	protected void onDestroy() {
		active = false;
		Log.e(TAG, "onDestroy: " );
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	// 断开通知
	public void showDisconnected() {
		dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
	}

	@Override
	public void showConnected() {
		/*暂无动作*/
	}

	@Override
	public void showStatus(int i, String s) {
		/*暂无动作*/
	}

	@Override
	// presenter 绑定
	public void setPresenter(ScanContract.ScanPresenter presenter) {
		this.presenter = presenter;
	}

	@Override // 蓝牙接口的回调，将条码值返回
	public void onBarCodeRead(BarCodeItem item) {
		final BarCodeItem item2 = item;
		// The read may arrive off the UI thread; the list and adapter are changed only here, on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				barcodes.add(item2);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPowerState(boolean b) {
		if (b) {
			setScanEnabled(true);
		} else if (!b && active) {
			dialogHelper.showMessage(getString(R.string.key_barpoweronfail));
		}
	}

}

/*
 * Declares the two interfaces that link the scan screen and its presenter, each built on the
 * Bluetooth view and presenter types, with ActivityEvent as the lifecycle event.
 */
package com.ralvivan.speedtest.barcodescan;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class ScanContract {

	interface ScanView extends BlueToothView<ScanPresenter, ActivityEvent> {

		void onBarCodeRead(BarCodeItem item);

		void onPowerState(boolean on);

		void showMessage(int what, String str);

		void onFinishRequested(boolean b);

	}

	interface ScanPresenter extends BlueToothPresenter {

		void triggerScan();

		void startScan();

		void checkFrontDesk();

		void stopScan();

	}




}

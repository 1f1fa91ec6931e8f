/*
 * Holds one process-wide scanner chosen on the first getInstance call, either from an explicit
 * model or from the model the device reports. The chosen ScannerType builds the ScannerState once
 * in the constructor, and getScanner hands out that same object afterwards.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public final class ScannerCore {

	private static final String SCANNER_NAME = "Scanner";
	private final ScannerState scanner;

	private static ScannerCore instance = null;

	private ScannerCore(ScannerType scannerType) throws NullPointerException {
		if (scannerType == null)
			throw new IllegalArgumentException();

		scanner = scannerType.createScanner();
	}

	public synchronized static ScannerCore getInstance(StBarcodeScanner.BarcodeScannerModel model){
		// Once created, the instance is returned as is and the model argument is ignored.
		if(instance != null) {
			return instance;
		}
		if (model != null) {
			// Only ScannerModelDefault is accepted here; any other explicit model throws
			// IllegalArgumentException.
			switch (model) {
				case ScannerModelDefault:
					instance = new ScannerCore(ScannerType.CompatibleTrigPin);
					break;
				default:
					throw new IllegalArgumentException();
			}
		}else {
			// With no model given, the device-reported model selects the type; an unmatched one
			// throws IllegalStateException and leaves instance null.
			switch (DeviceControl.getInstance().getDeviceInfo().getScannerInfo().getModel()) {
				case TriggerByPin:
					instance = new ScannerCore(ScannerType.CompatibleTrigPin);
					break;
				case HoneywellN3680:
					instance = new ScannerCore(ScannerType.HoneywellN3680);
					break;
				case MotorolaSE655:
					instance = new ScannerCore(ScannerType.MotorolaSE655);
					break;
                case MotorolaSE955:
                    instance = new ScannerCore(ScannerType.MotorolaSE955);
                    break;
				case NewLandEm3070:
					instance = new ScannerCore(ScannerType.NewLandEm3070);
					break;
				case HoneywellN4313:
					instance = new ScannerCore(ScannerType.HoneywellN4313);
					break;
				case NewLandEm3096:
					instance = new ScannerCore(ScannerType.NewLandEm3096);
					break;
				case MindeouE966:
					instance = new ScannerCore(ScannerType.MindeoUe966);
					break;
				case ZebraEm1350:
					instance =new ScannerCore(ScannerType.ZebraEm1350);
					break;
				default:
					throw new IllegalStateException();
			}
		}
		return instance;
	}

	public synchronized ScannerState getScanner() {
		return scanner;
	}


}

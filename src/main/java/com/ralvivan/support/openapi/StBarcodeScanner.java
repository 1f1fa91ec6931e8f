/*
 * Singleton wrapper around a BarcodeScannerHolder that adapts its scanner to ScannerModelDefault
 * and offers continuous scanning or a blocking one-shot scan. init() installs a proxy listener on
 * the scanner. Each barcode goes to the one-shot listener if scan() has set one, otherwise to the
 * listener set with setOnBarcodeScannedLisener. scan() runs the full cycle itself: init, trigger,
 * wait up to three seconds, strip the line ending, beep on success, then stop and uninit. Public
 * instance methods synchronize on the singleton, and the scanner interface is fetched once and
 * cached in moduleApi.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.BarcodeScannerHolder;
import com.ralvivan.ScanFeedback;
import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.DebugLog;

import java.util.concurrent.atomic.AtomicReference;

public final class StBarcodeScanner {

	private static String TAG = "StBarcodeScanner";

	public enum BarcodeScannerModel {
		ScannerModelDefault
	}

	/**
	 * Created by the first getInstance call that passes the ApiInfo.mayUhfExits() check; later
	 * calls return the same object.
	 */
	private static StBarcodeScanner mSingleton;
	/**
	 * Cached result of mBase.getScannerAs. It is set on the first request and reused afterwards,
	 * so later requests must ask for a class the cached object is an instance of.
	 */
	private Object moduleApi;

	private final BarcodeScannerHolder mBase;


	/**
	 * Decodes the bytes with the platform default charset and removes one trailing line ending.
	 * For example, "ABC\r\n" gives "ABC", and "ABC\n\r" ends with "\r" and gives "ABC\n". Null or
	 * empty input gives null, which scan() treats as no barcode.
	 */
	private static String pure(byte[] barCodeByte) {
		if(barCodeByte==null)
			return null;
		if (barCodeByte.length == 0)
			return null;
		String barCode = new String(barCodeByte);

		if (barCode.endsWith("\r\n")) {
			barCode = barCode.substring(0, barCode.lastIndexOf("\r\n"));
		} else if (barCode.endsWith("\r")) {
			barCode = barCode.substring(0, barCode.lastIndexOf("\r"));
		} else if (barCode.endsWith("\n")) {
			barCode = barCode.substring(0, barCode.lastIndexOf("\n"));
		}
		return barCode;

	}

	/**
	 * Long-lived listener set through setOnBarcodeScannedLisener; init() clears it.
	 */
	private ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener;

	/**
	 * Registered with the scanner by init(). Each field is read once into l so the null check and
	 * the call see the same listener. When a one-shot listener is present it takes the barcode
	 * alone, and the return stops the long-lived listener from also getting it.
	 */
	final private ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {

		@Override
		public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode bsmUnknownBarcode) {
			if (DebugLog.isEnabled()) {
				DebugLog.print(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:" + bsmUnknownBarcode);
			}
			ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener l;
			if ((l = BsmUnknownOnNewBarcodeScannedListenerScanOnce) != null) {
				if (DebugLog.isEnabled()) {
					DebugLog.print(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce" + bsmUnknownBarcode);
				}
				l.onNewBarcodeScanned(bsmUnknownBarcode);
				return;
			}
			if ((l = BsmUnknownOnNewBarcodeScannedListener) != null) {
				if (DebugLog.isEnabled()) {
					DebugLog.print(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener" + bsmUnknownBarcode);
				}
				l.onNewBarcodeScanned(bsmUnknownBarcode);
			}
		}
	};

	/**
	 * Non-null only during scan(). The one-shot listener clears it after its first barcode, and
	 * scan() clears it again in finally.
	 */
	private ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce;

	private StBarcodeScanner(BarcodeScannerModel barcodeScannerModel) {
		mBase = BarcodeScannerHolder.getInstance(barcodeScannerModel);

	}

	/**
	 * Returns null when ApiInfo.mayUhfExits() is false; otherwise creates the singleton on first
	 * use, passing a null model to the holder.
	 */
	public static synchronized StBarcodeScanner getInstance() {
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		if (mSingleton == null) {
			mSingleton = new StBarcodeScanner(null);
		}
		return mSingleton;
	}

	/**
	 * The ApiInfo.mayUhfExits() check comes before the null check, so a null model still returns
	 * null when that check fails. Once the singleton exists, its model must equal the argument,
	 * otherwise IllegalArgumentException is thrown.
	 */
	public static synchronized StBarcodeScanner getInstance(BarcodeScannerModel barcodeScannerModel) {
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		if (barcodeScannerModel == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		if (mSingleton == null) {
			mSingleton = new StBarcodeScanner(barcodeScannerModel);
		}
		if (barcodeScannerModel != mSingleton.getBarcodeScannerModel()) {
			throw new IllegalArgumentException();
		}
		return mSingleton;
	}


	/**
	 * The first call fetches the scanner as the requested class and caches it, using an unchecked
	 * cast. Later calls test the cached object with isInstance and throw IllegalArgumentException
	 * on a mismatch. For example, once a ScannerModelDefault is cached, asking for
	 * BarcodeScannerModelK throws unless the same object also extends it.
	 */
	@SuppressWarnings("unchecked")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> barcodeScannerModelXClass) {
		if (barcodeScannerModelXClass == null)
			throw new IllegalArgumentException();

		if (moduleApi == null) {
			moduleApi = mBase.getScannerAs(barcodeScannerModelXClass);
			return (BarcodeScannerModelX) moduleApi;
		} else {
			if (barcodeScannerModelXClass.isInstance(moduleApi))
				return barcodeScannerModelXClass.cast(moduleApi);
			else
				throw new IllegalArgumentException();
		}
	}

	public BarcodeScannerModel getBarcodeScannerModel() {
		return mBase.getModel();
	}

	private ScannerModelDefault scannerModelDefault() {
		return getBarcodeScannerInterfaceAs(ScannerModelDefault.class);
	}

	/**
	 * Drops any long-lived listener before installing the proxy, so setOnBarcodeScannedLisener
	 * must be called after init to receive barcodes.
	 */
	public synchronized boolean init() throws InterruptedException {
		BsmUnknownOnNewBarcodeScannedListener = null;
		scannerModelDefault().setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListenerProxy);

		return scannerModelDefault().init();
	}

	public synchronized boolean isInited() {
		return scannerModelDefault().isInited();
	}

	/**
	 * Precondition: the scanner must not be inited, otherwise IllegalStateException is thrown;
	 * returns null if init() fails.
	 */
	public synchronized String scan() throws InterruptedException, IllegalStateException {
		if (isInited() == true)
			throw new IllegalStateException("this method must be called when the device is not inited");
		if (this.init() == false)
			return null;

		final AtomicReference<byte[]> barcodeBytesRef = new AtomicReference<byte[]>();
		// Keeps only the first barcode, since later calls see a non-null reference and return. The
		// value is set and notifyAll is called under the reference's lock, the same lock scan()
		// checks and waits on, so the notification cannot fall between the check and the wait.
		BsmUnknownOnNewBarcodeScannedListenerScanOnce = new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {
			@Override
			public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode bsmUnknownBarcode) {
				if (DebugLog.isEnabled()) {
					DebugLog.print(TAG, "BsmUnknownOnNewBarcodeScannedListenerScanOnce " + bsmUnknownBarcode);
				}
				if (barcodeBytesRef.get() != null)
					return;
				synchronized (barcodeBytesRef) {
					barcodeBytesRef.set(bsmUnknownBarcode.getBarcodeBytes());
					barcodeBytesRef.notifyAll();
				}
				BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			}
		};
		// Triggered only after the one-shot listener is in place, so a barcode that arrives at
		// once is still caught.
		scannerModelDefault().trigScan();
		try {
			byte[] barcodeBytes = null;
			synchronized (barcodeBytesRef) {
				barcodeBytes = barcodeBytesRef.get();
				if (barcodeBytes == null) {
					// Waits at most 3000 ms and then reads the value again; a timeout leaves it
					// null, and scan() returns null.
					barcodeBytesRef.wait(3 * 1000);
					barcodeBytes = barcodeBytesRef.get();
				}
			}
			if (DebugLog.isEnabled()) {
				DebugLog.print(TAG, "scan out " + ByteUtils.toHexString(barcodeBytes));
			}
			String result = pure(barcodeBytes);
			if (result != null) {
				// Beeps only when a non-null barcode string was obtained.
				ScanFeedback.getInstance().beep();
			}
			if (DebugLog.isEnabled()) {
				DebugLog.print(TAG, "scan :ret: " + result);
			}
			return result;
		} catch (InterruptedException e) {
			// Interruption is rethrown as a new InterruptedException, and the finally block still
			// runs.
			throw new InterruptedException();
		} finally {
			// Always clears the one-shot listener, stops scanning and undoes the init() made at
			// the start, whether scan() returns, times out or throws.
			BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			stopScan();
			uninit();
		}
	}

	/**
	 * Replaces the long-lived listener; a later init() resets it to null.
	 */
	public synchronized void setOnBarcodeScannedLisener(ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener) {
		
		this.BsmUnknownOnNewBarcodeScannedListener = BsmUnknownOnNewBarcodeScannedListener;
	}

	public synchronized void stopScan() throws IllegalStateException {
		scannerModelDefault().stopScan();
	}

	public synchronized void trigScan() {
		scannerModelDefault().trigScan();
	}

	public synchronized void uninit() {
		scannerModelDefault().uninit();

	}


	/**
	 * Model-independent scanner interface that the holder's scanner is cast to. Implementations
	 * deliver barcodes to the listener passed to setBsmUnknownOnNewBarcodeScannedListener.
	 */
	public static abstract class ScannerModelDefault {
		public static abstract class BsmUnknownBarcode {
			@Override
			public String toString() {
				return "BsmUnknownBarcode:" +
						"  barcodeBytes:" + ByteUtils.toHexStringChecked(getBarcodeBytes());
			}

			abstract public byte[] getBarcodeBytes();

		}

		public static abstract class BsmUnknownOnNewBarcodeScannedListener {
			abstract public void onNewBarcodeScanned(BsmUnknownBarcode barcode);
		}

		public abstract boolean init() throws InterruptedException;

		public abstract boolean isInited();

		public abstract boolean trigScan();

		public abstract boolean stopScan();

		public abstract void uninit();

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener listener);

		/**
		 * Wraps raw bytes for implementations; the captured array reference is returned as is by
		 * getBarcodeBytes.
		 */
		protected static BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(final byte[] barcodeBytes) {
			return new ScannerModelDefault.BsmUnknownBarcode() {

				@Override
				public byte[] getBarcodeBytes() {
					return barcodeBytes;
				}

			};
		}



	}

	/**
	 * Alternative scanner interface, with startScan and optional decoded-image data, that callers
	 * can request through getBarcodeScannerInterfaceAs.
	 */
	public static abstract class BarcodeScannerModelK {

		public static abstract class BsmkBarcode {
			public abstract byte[] getBarcodeBytes();

			/**
			 * 有些型号的条码扫描解码器在解码的同时也会传递输出原始数据或经过一定处理的图片数据，
			 * 有些型号的则不会.所以此方法不一定返回true
			 *
			 * @return 根据情况返回true或false
			 * @see #getDecodedImage()
			 */
			public abstract boolean isDecodedImageAttached();

			/**
			 * 根据情况支持
			 *
			 * @return 返回原始数据或图片数据，不支持时返回null
			 * @see #isDecodedImageAttached()
			 */
			public abstract byte[] getDecodedImage();

		}

		/**
		 * 型号无关扫码监听器
		 *
		 */
		public static abstract class OnNewBsmkOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(BsmkBarcode barcode);
		}

		@Deprecated
		public abstract boolean setParameter(int Id, int Value);

		public abstract boolean init() throws InterruptedException;

		public abstract boolean startScan();

		public abstract boolean stopScan();

		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(final OnNewBsmkOnNewBarcodeScannedListener onNewBarcodeScannedListener);

		public abstract void uninit();

		public abstract Boolean isInited();
	}



}

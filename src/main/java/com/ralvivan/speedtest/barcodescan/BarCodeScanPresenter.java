/*
 * Connects the scan screen to the Bluetooth barcode API. On construction it binds itself to the
 * view, runs the base Bluetooth setup and loads a beep sound. checkFrontDesk asks which front
 * function is active and, for code 16, calls startScan. That method registers barCodeCallback and
 * powers the scanner on in the background, then reports the power state on the main thread. Each
 * non-empty code then vibrates, beeps, gets a timestamp and is handed to the view as a
 * BarCodeItem. triggerScan fires a read when the shared connected flag is set, and stopScan powers
 * the scanner off.
 */
package com.ralvivan.speedtest.barcodescan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.Logger;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.BarCodeScanApi;
import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*蓝牙接口条码， 回调类*/
public class BarCodeScanPresenter extends BaseBlueToothPresenter implements ScanContract.ScanPresenter {


	private static final String TAG = "BarCodeScanPresenter";
	private ScanContract.ScanView view;
	private Activity activity;
	private Context context;

	MediaPlayer mediaPlayer;


    /*获得条码值的回调接口*/
	BarCodeScanApi.BarCodeVarlueCallback barCodeCallback = new BarCodeScanApi.BarCodeVarlueCallback() {

		@Override
		public void onRevBarCodeValue(String str) {
			// An empty value is dropped, with no vibration, sound or list entry.
			if(!"".equals(str)){
				Date d = new Date();

				Vibrator myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				// Waits 10 ms, then vibrates for 150 ms; the repeat index -1 plays the pattern
				// once.
				long[] pattern = { 10, 150 }; // OFF/ON/OFF/ON...
				myVibrator.vibrate(pattern, -1);
				// mediaPlayer is set to null in initSound when loading fails; then no sound plays.
				if (mediaPlayer != null)
					mediaPlayer.start();
				// Formats the read time to the second, in the device's default locale and time
				// zone.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dstr = f.format(d);
				BarCodeItem item = new BarCodeItem();
				item.value = str;
				item.time = dstr;
				view.onBarCodeRead(item);

			}
		}

		@Override
		public void onRevBarCodePowerState(int power, boolean result) {
			// Only power reports for code 1 are passed on, and a true result there makes the
			// activity finish.
			if (power == 1)
				view.onFinishRequested(result);
		}

	};

	public BarCodeScanPresenter(Context context, ScanContract.ScanView view, Activity activity) {
		this.context = context;
		this.view = view;
		// The view gets its presenter before the base setup runs.
		view.setPresenter(this);
		this.activity = activity;
		this.init(context, activity, view);

		refresh();
		initSound();
	}

    @Override
    public void triggerScan() {
        // connected is a static flag of the base presenter, shared by all its instances; without a
        // link a long toast is shown instead.
        if(BaseBlueToothPresenter.connected){
            BarCodeScanApi.triggerBarCode();
        }else {
        	Toast.makeText(context,context.getString(R.string.key_blue_conn_error_msg),Toast.LENGTH_LONG).show();
        }

    }

	@Override
	public void startScan() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                // The callback is registered on each start, on the io thread, before the scanner
                // is powered on.
                BarCodeScanApi.init(barCodeCallback);
				boolean barCodePowerOn=false;
                try{
					barCodePowerOn = BarCodeScanApi.startBarCode();
				}catch (InterruptedException e){
                    e.printStackTrace();
				}

                // The power result reaches the view on the main thread, and the chain is disposed
                // when the activity is destroyed.
                emitter.onNext(barCodePowerOn);
            }
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                view.onPowerState(aBoolean);
            }
        });
    }

    public void initSound() {

		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();//创建一个音频播放的类
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// A raw resource sits inside the package, so the player reads it through the descriptor's
		// offset and length rather than from the start of a file.
		AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.barcodeaudiosucced);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(50.0f, 50.0f);
			// prepare blocks until the sound is ready, so a later start plays it at once.
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			Log.w(TAG,ioe);
			// On load failure the player is dropped, so later reads play no sound.
			mediaPlayer = null;
		}
	}

	@Override
	public void stopScan() {
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
				boolean barCodePowerOn = false;
				try {
					// Powers the scanner off on an io thread; the emitted result is not acted on.
					barCodePowerOn = BarCodeScanApi.closeBarCode();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				emitter.onNext(barCodePowerOn);
			}
		}).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) {
			}
		});



	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void checkFrontDesk() {
		// Queries the active front function on an io thread and handles the returned code on the
		// main thread.
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<Integer> emitter)  throws Exception{
				emitter.onNext(FunctionRegisterApi.askFrontDeskFuction());
			}
		}).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Integer>() {
					Disposable d;
					@Override
					public void onSubscribe(Disposable d) {
						this.d = d;
					}

					@Override
					public void onNext(Integer s) {
						// 按前台功能码启动条码，或提示先退出其他功能
						if(s==16){
							startScan();
						} else if(s==32){
							view.showMessage(225,context.getString(R.string.key_exit_identitycard_activity));
						} else if(s==17){
							view.showMessage(225,context.getString(R.string.key_exit_pontest_activity));
						} else if(s==19){
							view.showMessage(225,context.getString(R.string.key_exit_pairtest_activity));
						}
					}

					@Override
					public void onError(Throwable e) {
						// Any exception from the query is shown to the user as a message, and the
						// scanner is not started.
						view.showMessage(225,context.getString(R.string.key_outtim_testagain));
						e.printStackTrace();
						Logger.debug(TAG,"收到异常");
					}

					@Override
					public void onComplete() {
						d.dispose();
						Logger.debug(TAG,"收到 onComplete");
					}
				});
	}

	@Override
	public void init(Context context, Activity activity, BlueToothView view) {
		super.init(context, activity, view);
	}


}

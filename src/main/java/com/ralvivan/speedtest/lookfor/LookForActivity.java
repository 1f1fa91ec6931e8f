/*
 * Runs the look-for screen. Two buttons ask the presenter to start or stop look-for, and while it
 * runs an image switches between two frames. onCreate binds the views, builds the presenter (which
 * hands itself back through setPresenter) and leaves the buttons off. Each onResume asks the
 * presenter for the front-desk check, and its answer through showCheckResult either enables the
 * buttons or opens a dialog. The presenter turns the animation on and off through setFlashing,
 * which starts or interrupts a FlashThread. That thread posts frame messages to a FlashHandler on
 * the main looper, which swaps the image.
 */
package com.ralvivan.speedtest.lookfor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.functions.Consumer;
import com.ralvivan.Logger;
import com.jakewharton.rxbinding2.view.RxView;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;

import java.util.concurrent.TimeUnit;

public class LookForActivity extends BaseDialogActivity implements LookForContracts.LookForView {
    /**
     * Message what values for FlashHandler; each one picks one of the two look-for drawables.
     */
    private static final int MSG_FRAME_1 = 1;
    private static final int MSG_FRAME_2 = 2;
    private static String LOG_TAG = "LookForActivity";
    @BindView(R.id.btnOpenLF)
    Button btnOpenLF;
    @BindView(R.id.btnCloseLF)
    Button btnCloseLF;
    @BindView(R.id.iv_lookfor)
    ImageView ivLookfor;
    /**
     * Non-null only while a flash thread runs, which is how setFlashing avoids starting a second
     * one.
     */
    private FlashThread flashThread;
    private FlashHandler flashHandler;
    private LookForContracts.LookForController presenter;
    private boolean activityAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for);
        this.activityAlive = true;
        ButterKnife.bind(this);
        // The presenter's constructor calls setPresenter on this view, and that callback is how
        // the presenter field gets its value; the activity keeps no other reference to the new
        // object.
        new LookForPresenter(this, this, this);
        Logger.i(LOG_TAG, "进入寻迹......");
        // Bound to the main looper, so handleMessage may touch the image view even though
        // FlashThread sends its messages from its own thread.
        this.flashHandler = new FlashHandler(getMainLooper());
        // Both buttons stay disabled until showCheckResult receives 0x10, that is until
        // checkFrontDeskFunction reports the function usable.
        setButtonsEnabled(false);
        // throttleFirst passes the first click in each one-second window and drops the rest, so a
        // fast double tap sends a single start command.
        RxView.clicks(btnOpenLF).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                presenter.startLookfor();
                Logger.i(LOG_TAG, "开启寻迹");
            }
        });
        RxView.clicks(btnCloseLF).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                presenter.stopLookfor();
                Logger.i(LOG_TAG, "关闭寻迹");
            }
        });
    }

    private void setButtonsEnabled(boolean flag) {
        btnCloseLF.setEnabled(flag);
        btnOpenLF.setEnabled(flag);
    }

    @Override
    protected void onDestroy() {
        // Stops the flash thread before the view goes away, so no further frame messages are
        // queued.
        setFlashing(false);
        this.presenter.stopLookfor();
        this.presenter.stopLookfor();
        Logger.i(LOG_TAG, "关闭寻迹");
        // From here on showCheckResult no longer opens dialogs.
        this.activityAlive = false;
        super.onDestroy();
    }

    @Override
    public void setFlashing(boolean flag) {
        // Passing true while a thread exists does nothing. Passing false interrupts the thread and
        // forgets it, so the next true starts a fresh one.
        if (flag) {
            if (this.flashThread == null) {
                flashThread = new FlashThread();
                flashThread.start();
            }
        } else {
            if (this.flashThread != null) {
                android.util.Log.v(LOG_TAG, "closeLF--3");
                this.flashThread.interrupt();
                android.util.Log.v(LOG_TAG, "closeLF--4");
                this.flashThread = null;
                android.util.Log.v(LOG_TAG, "closeLF--5");
            }
        }
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showDisconnected() {
        dialogHelper.showMessage(this.getString(R.string.key_blue_conn_error_msg));
        setFlashing(false);
    }

    @Override
    public void showStatus(int i, String s) {
    }

    @Override
    public void showCheckResult(int id, String msg) {
        // 0x10 is the only code that unlocks the buttons. Every other code, including the 0xe1 the
        // presenter sends on failure, is shown as a message.
        if (id == 0x10) {
            setButtonsEnabled(true);
        } else {
            // 仅在activity存活时弹出dialog
            if (this.activityAlive) {
                dialogHelper.showMessage(msg);
            }
        }
    }

    @Override
    public void setPresenter(LookForContracts.LookForController presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the check is repeated each time the screen
        // comes back.
        presenter.checkFrontDeskFunction();
    }

    /**
     * Each loop sends frame 1, sleeps one second, sends frame 2 and sleeps one second, so each
     * frame shows for about a second. The thread ends either when it is interrupted during a
     * sleep, returning from the catch, or when the interrupt flag is found set at the top of the
     * loop; Thread.interrupted also clears that flag.
     */
    class FlashThread extends Thread {
        @Override
        public void run() {
            android.util.Log.d(LOG_TAG, "FlashThread create");
            while (!Thread.interrupted()) {
                if (flashHandler != null)
                    flashHandler.sendEmptyMessage(MSG_FRAME_1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("ThreadRLFlash", "中止：关闭寻迹");
                    e.printStackTrace();
                    return;
                }
                if (flashHandler != null)
                    flashHandler.sendEmptyMessage(MSG_FRAME_2);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("ThreadRLFlash", "中止：关闭寻迹");
                    e.printStackTrace();
                    return;
                }
            }
            android.util.Log.d(LOG_TAG, "FlashThread quit");
        }
    }

    /**
     * The labeled block only gives break a target, and break when leaves it just as a plain break
     * would. A what other than the two frame codes matches no case and changes nothing.
     */
    class FlashHandler extends Handler {
        public FlashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            when:
            {
                switch (msg.what) {
                    case MSG_FRAME_1:
                        // Once unbind clears the bound fields the image is null, so a late frame
                        // is skipped.
                        if (ivLookfor != null) {
                            ivLookfor.setImageResource(R.drawable.lookfor1);
                            android.util.Log.d(LOG_TAG, "Lookfor 1");
                        }
                        break when;
                    case MSG_FRAME_2:
                        if (ivLookfor != null) {
                            ivLookfor.setImageResource(R.drawable.lookfor2);
                            android.util.Log.d(LOG_TAG, "Lookfor 2");
                        }
                        break when;
                }
            }
        }
    }

}

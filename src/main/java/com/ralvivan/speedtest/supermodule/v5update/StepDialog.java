/*
 * A single shared dialog lists the firmware update steps, one line per step, and offers an OK
 * button once the walk ends. getInstance builds it once and keeps it, together with the listener,
 * in static fields; dismissInstance closes it and clears the field, so the next getInstance builds
 * a new one. Callers drive it through updateStep. onCreate, which runs on the first show, builds
 * the list and hides OK until a final state.
 */
package com.ralvivan.speedtest.supermodule.v5update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class StepDialog extends AlertDialog {


    /**
     * As stTyp, STEP_PENDING marks nothing and only adds a line; as nwTyp, it adds no line and
     * just shows OK.
     */
    public static final int STEP_START = 0;
    public static final int STEP_SUCCESS = 1;
    public static final int STEP_FAILURE = 2;
    public static final int STEP_PENDING = -1;

    private Context context;

    RecyclerView stepList;
    StepAdapter adapter;
    Button okButton;

    private static StepDialog instance;
    List<StepItem> steps = new ArrayList<>();

    public StepDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener is stored only when a new dialog is built; a call while one exists returns it
     * unchanged and ignores both arguments.
     */
    public static StepDialog getInstance(Context context, StepDialogListener listener) {
        if (instance == null) {
            instance = new StepDialog(context);
            instance.setCanceledOnTouchOutside(false);
            instance.setCancelable(true);
            StepDialog.listener = listener;
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //dialog弹框的内容界面
        setContentView(R.layout.dialog_step_plus);
        stepList = findViewById(R.id.stepRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        stepList.setLayoutManager(manager);
        steps.clear();
        adapter = new StepAdapter(context, steps);
        stepList.setAdapter(adapter);
        adapter.setSteps(steps);
        okButton = findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears the singleton before the activity's finish runs.
                dismissInstance();
                listener.onDialogConfirm();
            }
        });
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && DeviceUtils.debounceClick(4)) {//防手抖
            listener.onDialogCancel();
        }
        // Without super.onKeyDown the back key is not tracked, so back does not close this dialog;
        // only the OK button or dismissInstance does.
        return false;
    }

    /**
     * Marks the last line with stTyp and oldInfo (adds it when there is none), then appends
     * newInfo as nwTyp. A dialog already dismissed takes no more steps.
     */
    public void updateStep(String oldInfo, int stTyp, String newInfo, int nwTyp) {
        if (instance != this) {
            return;
        }
        // show comes first because Dialog runs onCreate on its first show, and only then do
        // adapter and okButton exist.
        show();

        switch (stTyp) {
            case STEP_START://起始步骤
                // Example: with lines [A, X], updateStep("B", STEP_START, "C", STEP_START) gives
                // [A, B, C], overwriting X.
                setLast(new StepItem(1, -1, oldInfo));
                if (nwTyp == STEP_START) {
                    steps.add(new StepItem(1, -1, newInfo));
                } else if (nwTyp == STEP_PENDING || nwTyp == STEP_SUCCESS) {
                    okButton.setVisibility(View.VISIBLE);
                }
                adapter.setSteps(steps);
                break;
            case STEP_SUCCESS:
                setLast(new StepItem(-1, R.drawable.speed_item_ok_large_img, oldInfo));
                if (nwTyp == STEP_START) {
                    steps.add(new StepItem(1, -1, newInfo));
                } else if (nwTyp == STEP_SUCCESS) {
                    steps.add(new StepItem(-1, R.drawable.speed_item_ok_large_img, newInfo));
                    okButton.setVisibility(View.VISIBLE);
                } else if (nwTyp == STEP_PENDING) {
                    okButton.setVisibility(View.VISIBLE);
                }
                adapter.setSteps(steps);
                break;
            case STEP_FAILURE://失败
                // Failure ignores newInfo and nwTyp.
                setLast(new StepItem(-1, R.drawable.speed_item_no_large_img, oldInfo));
                adapter.setSteps(steps);
                okButton.setVisibility(View.VISIBLE);
                break;
            case STEP_PENDING:
                // The only case that leaves the last line untouched; oldInfo is ignored and nwTyp
                // becomes the first StepItem argument.
                steps.add(new StepItem(nwTyp, -1, newInfo));
                adapter.setSteps(steps);
                break;
            default:
                break;
        }
    }

    /**
     * Lets a walk that fails before any line exists still show its failed line.
     */
    private void setLast(StepItem item) {
        if (steps.isEmpty()) {
            steps.add(item);
        } else {
            steps.set(steps.size() - 1, item);
        }
    }

    /**
     * Acts on the static instance, not on this, so any StepDialog closes the shared one; a second
     * call does nothing.
     */
    public void dismissInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public static void setDialogMessage(String message) {
        if (instance != null) {
            instance.setMessage(message);
        }
    }

    public static abstract class StepDialogListener {
        public abstract void onDialogConfirm();

        public abstract void onDialogCancel();
    }

    /**
     * Replaced with each new getInstance, so the OK and back handlers call whichever listener
     * built the current dialog.
     */
    private static StepDialogListener listener;

}

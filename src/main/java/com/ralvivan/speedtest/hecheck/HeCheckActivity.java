/*
 * Screen that runs a check over a Bluetooth link and lists the records it returns. onCreate binds
 * views, creates HeCheckPresenter (whose constructor stores itself here through setPresenter),
 * builds the list and calls initTest. initTest disables the test button behind a progress dialog
 * until checkFunctionState answers. Event 168 enables the button and powers the module on. Each
 * button press clears the list and calls startTest, and results come back through onInfoReceived
 * and onTestEvent on the UI thread. Leaving through the exit dialog or a double back press powers
 * the module off before finishing.
 */
package com.ralvivan.speedtest.hecheck;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.DialogHelper2;
import com.ralvivan.support.openapi.HeCheckApi;

import java.util.ArrayList;
import java.util.List;

public class HeCheckActivity extends BaseDialogActivity implements HeCheckContract.HeCheckView {
    @BindView(R.id.textView_state)
    TextView textViewState;
    @BindView(R.id.btn_clicktest)
    Button btn_clicktest;
    @BindView(R.id.tvPrompMsg)
    TextView mTvPrompMsg;



    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    /**
     * Shared by reference with HeCheckAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<HeCheckApi.HeCheckInfoBean> infoList = new ArrayList<>();
    private HeCheckAdapter adapter;



    public static String TAG = "QingCheckActivity";
    private HeCheckContract.HeCheckActions presenter;
    /**
     * Set false in onDestroy; onTestEvent ignores every event while it is false, so late callbacks
     * do not touch a finishing screen.
     */
    private boolean alive = false;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_check);
        this.setTitle(R.string.key_hecheck_title);
        alive = true;
        // Views must be bound before setupList, which sets the RecyclerView and button listener on
        // them.
        ButterKnife.bind(this);
        // The instance is not kept here; its constructor calls setPresenter, which fills the
        // presenter field before initTest uses it.
        new HeCheckPresenter(this, this, this);
        setupList();
        initTest();
    }


    private void initTest() {
        mTvPrompMsg.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        // The button stays disabled until onTestEvent receives 168 from checkFunctionState.
        btn_clicktest.setEnabled(false);
        DialogHelper2.showProgress(this, getString(R.string.key_module_init), null);
        presenter.checkFunctionState();


    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.idOk, (dialog, which) -> {
                    DialogHelper2.dismissProgress();
                    presenter.powerOff();
                    finish();
                })
                .setNegativeButton(R.string.idCancel, null)
                .setMessage(R.string.key_double_click_exit_test)
                .setCancelable(true)
                .show();
    }

    void clearList(){
        infoList.clear();
        adapter.notifyDataSetChanged();
        mTvPrompMsg.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    void showInfoList(List<HeCheckApi.HeCheckInfoBean> eListAll) {
        clearList();
        // A null or empty result shows the prompt text instead of the list.
        if(null==eListAll||eListAll.size()<=0){
            mTvPrompMsg.setVisibility(View.VISIBLE);
            return;
        }
        infoList.addAll(eListAll);
        adapter.notifyDataSetChanged();
        mTvPrompMsg.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }



    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Two presses within 2000 ms exit: presses at 10000 and 11500 ms exit, while a second
        // press at 12500 ms only shows the toast again and restarts the window.
        if (currentTimeMillis - this.lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTimeMillis;
            return;
        }
        presenter.powerOff();
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        alive = false;
        DialogHelper2.dismissProgress();
        super.onDestroy();
    }

    @Override
    public void showDisconnected() {
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    public void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter= new HeCheckAdapter(infoList,this);
        mRecyclerView.setAdapter(adapter);
        btn_clicktest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearList();
                // Cancelling the progress dialog does not stop the test; it asks for exit
                // confirmation through showExitDialog.
                DialogHelper2.showProgress(context, getString(R.string.key_testing2), new DialogHelper2.DialogCallback() {
                    @Override
                    public void onCancel() {
                        showExitDialog();
                    }
                });
                presenter.startTest();
            }
        });
    }


    @Override
    public void setPresenter(HeCheckContract.HeCheckActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTestEvent(int msgType, String msg) {
        // Every branch requires alive. 0xE1 shows the message through the shared dialog helper,
        // replacing "Timeout" with a localized string; an empty message shows nothing, which is
        // what the presenter sends from startTest when there is no connection.
        if (alive && msgType == 0xE1) {
            if ("".equals(msg)) return;
            if (msg.equals("Timeout")) {
                msg = getString(R.string.dmm_OutTimeNoReturn);
            }
            dialogHelper.showMessage(msg);
        } else if (alive && msgType == 0xE2) {
            // The builder is created before the empty check, so an empty message returns without
            // showing it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.idOk, null);
            if ("".equals(msg)) return;
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.show();
        } else if (alive && msgType == 162) { //上电失败
            dialogHelper.showMessage(getString(R.string.key_heCheck_poweron_fail));
        } else if (alive && msgType == 161) {
        } else if (alive && msgType == 164) {
            // 164 and 163 both close the screen without calling powerOff here.
            this.finish();
        } else if (alive && msgType == 163) {
            this.finish();
        } else if (alive && msgType == 168) {
            // 168 (0xA8 from HeCheckPresenter.checkFunctionState) lets the check run: enable the
            // button, drop the init progress dialog and power the module on, whose callback then
            // feeds results here.
            btn_clicktest.setEnabled(true);
            DialogHelper2.dismissProgress();
            presenter.powerOn();
        } else if (alive && msgType == 169) {
            // 169 (0xA9) dismisses the progress dialog and shows the prompt to leave another
            // function; the button stays disabled.
            DialogHelper2.dismissProgress();
            if ("".equals(msg)) return;
            dialogHelper.showMessage(msg);
        }
    }

    @Override
    public void showStatus(int resourceId, String msg) {
        textViewState.setTextColor(resourceId);
        textViewState.setText(msg);

    }

    @Override
    public void onInfoReceived(List<HeCheckApi.HeCheckInfoBean> e) {
        // Arriving results end the progress dialog that the test button opened.
        DialogHelper2.dismissProgress();
        showInfoList(e);
    }


    @Override
    public void showConnected() {

    }

}

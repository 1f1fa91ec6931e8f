/*
 * Screen whose start and stop handlers forward to a BocePresenter, and whose TextView shows each
 * int result the presenter reports. Start is forwarded only while the shared preference
 * "moduleWordState" reads "clientControl"; otherwise a toast is shown. The remaining view
 * callbacks do nothing.
 */
package com.ralvivan.speedtest.supermodule.bocetest;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;

public class BoceActivity extends BaseDialogActivity implements
                BoceContract.BoceView {


    private TextView stateDisplay;
    private BocePresenter presenter;

    /**
     * Left empty: the presenter is kept from the constructor call in onCreate, so the reference
     * passed here is not stored.
     */
    @Override
    public void setPresenter(BoceContract.BoceControl control) {

    }

    @Override
    public void onDataReceived(int data) {

        stateDisplay.setText("收到数据" + data);
    }

    @Override
    public void showStatus(int statusMajor, String statusDetail) {

    }

    @Override
    public void showConnected() {

    }

    @Override
    public void showDisconnected() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public void onClickStart(View view) {
        // Defaults to "clientControl", so start is allowed before the presenter has ever written
        // this preference.
        if("clientControl".equals(DeviceUtils.getStringPref(context,"moduleWordState","clientControl"))){
            presenter.startBoce();
        }else {
            ToastUtils.showShort("拨测功能已开启");
        }
    }
    public void onClickStop(View view) {
        presenter.stopBoce();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boce);
        stateDisplay = (TextView) findViewById(R.id.boceState_display);
        // The activity serves as context, view and activity, and the presenter's constructor
        // registers itself back through setPresenter.
        presenter = new BocePresenter(this,this,this);
    }
}

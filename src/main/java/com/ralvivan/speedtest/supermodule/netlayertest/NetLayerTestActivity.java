/*
 * Sets up the network-layer test screen. It creates the init presenter, calls initApi, and fills a
 * ViewPager with four NetTestFragment tabs of types 1 to 4, titled from netlayer_tabs. When the
 * "flag" extra is missing, the screen shows the no-network text, just as for flag 0. A lost
 * connection is only reported in the state line; the other status callbacks do nothing.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The network-layer test: one tab per test (ping, ifconfig, route, tracert) for its parameters;
 * each starts NetLayerResultActivity. The "flag" extra is 1 when the module's network is set, 0
 * when it is not (then only the module's own configuration can be looked at).
 */
public class NetLayerTestActivity extends BaseDialogActivity implements NetLayerTestContract.InitView {
    private NetLayerTestContract.InitPresenter presenter;
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_layer_test);
        setTitle(R.string.icon_NetworkLayerTest);
        stateText = findViewById(R.id.textView_state);
        // The presenter must reach setPresenter during this constructor, since initApi is called
        // on it next.
        new NetLayerTestInitPresenter(this, this, this);
        presenter.initApi();
        if (getIntent().getIntExtra("flag", 0) == 0) {
            stateText.setText(R.string.key_netlayer_nonet);
        }
        List<Fragment> fragments = Arrays.<Fragment>asList(NetTestFragment.of(1), NetTestFragment.of(2),
                NetTestFragment.of(3), NetTestFragment.of(4));
        ViewPager pager = findViewById(R.id.viewPager_netTest);
        // Keeps all four tabs alive, so parameters typed in one tab survive switching to another.
        pager.setOffscreenPageLimit(fragments.size());
        // NetLayerResultActivity indexes the same tab array by type, so the array's order must
        // match the order of the fragments.
        pager.setAdapter(new NetTabPagerAdapter(getSupportFragmentManager(), fragments,
                Arrays.asList(getResources().getStringArray(R.array.netlayer_tabs))));
    }

    @Override
    public void setPresenter(NetLayerTestContract.InitPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showStatus(int color, String status) {
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showDisconnected() {
        stateText.setText(R.string.key_blue_conn_error_msg);
    }
}

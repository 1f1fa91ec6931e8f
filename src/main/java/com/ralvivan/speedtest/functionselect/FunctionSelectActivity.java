package com.ralvivan.speedtest.functionselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.barcodescan.BarCodeScanActivity;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.hecheck.HeCheckActivity;
import com.ralvivan.speedtest.lookfor.LookForActivity;
import com.ralvivan.speedtest.newonu.FuncInfo;
import com.ralvivan.speedtest.newonu.FuncPageAdapter;
import com.ralvivan.speedtest.pon.PonActivity;
import com.ralvivan.speedtest.qingcheck.QingCheckActivity;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the box status line, connect/disconnect, and the function tiles, each enabled
 * when the box reports its module.
 */
public class FunctionSelectActivity extends BaseDialogActivity implements FunctionSelectContract.FunctionSelectView {
    /**
     * Module behind each tile, in tile order.
     */
    private static final STModuleType[] TILE_MODULES = {STModuleType.P, STModuleType.H, STModuleType.Q,
            STModuleType.X, STModuleType.B, STModuleType.S, STModuleType.O, STModuleType.Zero};
    private FunctionSelectContract.FunctionSelectActions presenter;
    private final List<FuncInfo> tiles = new ArrayList<>();
    private TextView statusView;
    private Button connectButton;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_select);
        statusView = findViewById(R.id.tv_status);
        connectButton = findViewById(R.id.btn_connect);
        grid = findViewById(R.id.gv_functions);
        addTile(R.string.func_pon, R.drawable.ic_func_pon, PonActivity.class);
        addTile(R.string.func_hecheck, R.drawable.ic_func_hecheck, HeCheckActivity.class);
        addTile(R.string.func_qingcheck, R.drawable.ic_func_qingcheck, QingCheckActivity.class);
        addTile(R.string.func_lookfor, R.drawable.ic_func_lookfor, LookForActivity.class);
        addTile(R.string.func_barcode, R.drawable.ic_func_barcode, BarCodeScanActivity.class);
        addTile(R.string.func_supermodule, R.drawable.ic_func_supermodule, null);
        addTile(R.string.func_onu, R.drawable.ic_func_onu, null);
        addTile(R.string.func_zero, R.drawable.ic_func_zero, null);
        grid.setAdapter(new FuncPageAdapter(this, tiles, 0));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FuncInfo tile = tiles.get(position);
                if (tile.isEnabled() && tile.getTargetClass() != null) {
                    startActivity(new Intent(FunctionSelectActivity.this, tile.getTargetClass()));
                }
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseBlueToothPresenter.connected) {
                    presenter.disconnect();
                } else {
                    presenter.connectDevice();
                }
            }
        });
        new FunctionSelectPresenter(this, this, this);
        presenter.connectDevice();
    }

    private void addTile(int titleResId, int iconResId, Class<?> target) {
        tiles.add(new FuncInfo(true, true, tiles.size(), titleResId, iconResId, getString(titleResId), target, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();
    }

    /**
     * The box list (request 0) returns with a chosen box: the presenter reads the stored address
     * again and connects to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            presenter.init(this, this, this);
            presenter.connectDevice();
        }
    }

    @Override
    public void setPresenter(FunctionSelectContract.FunctionSelectActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showStatus(int color, String status) {
        statusView.setTextColor(color);
        statusView.setText(status);
    }

    @Override
    public void showConnected() {
        connectButton.setText(R.string.key_disconnect);
        presenter.checkFunctionState();
    }

    @Override
    public void showDisconnected() {
        connectButton.setText(R.string.key_connect);
        setTilesEnabled(null);
    }

    @Override
    public void onModuleLoaded(boolean loaded, FunctionRegisterApi.IStModuleManager module) {
        setTilesEnabled(loaded ? module : null);
    }

    private void setTilesEnabled(FunctionRegisterApi.IStModuleManager module) {
        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).setEnabled(module != null && module.isHaveModule(TILE_MODULES[i]));
        }
        grid.setAdapter(new FuncPageAdapter(this, tiles, 0));
    }

    @Override
    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    @Override
    public void showUpdateMessage(boolean ok, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showHint(String hint, int type) {
        Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
    }
}

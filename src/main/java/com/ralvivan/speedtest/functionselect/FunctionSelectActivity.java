/*
 * Builds eight function tiles in a grid, wires a connect button that toggles on the shared
 * Bluetooth connection flag, and routes the presenter's callbacks back into the screen.
 * showConnected asks the presenter to check the box's functions, and onModuleLoaded then enables
 * each tile whose module the box has; a disconnect greys out every tile. A separate
 * UpdatePresenter drives the update check, whose progress, hints and results share one AlertDialog
 * kept in updateDialog.
 */
package com.ralvivan.speedtest.functionselect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.DeviceSession;
import com.ralvivan.UpdatePresenter;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.barcodescan.BarCodeScanActivity;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.hecheck.HeCheckActivity;
import com.ralvivan.speedtest.lookfor.LookForActivity;
import com.ralvivan.speedtest.newonu.FuncInfo;
import com.ralvivan.speedtest.newonu.FuncPageAdapter;
import com.ralvivan.speedtest.newonu.setting.SettingActivity;
import com.ralvivan.speedtest.newonu.zero.ZeroActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.SuperModuleHomeActivity;
import com.ralvivan.speedtest.pon.PonActivity;
import com.ralvivan.speedtest.qingcheck.QingCheckActivity;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;
import com.ralvivan.support.openapi.onu.OnuConst;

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
    private UpdatePresenter updatePresenter;
    /**
     * The update check's dialog while it runs; null before the first.
     */
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_select);
        statusView = findViewById(R.id.tv_status);
        connectButton = findViewById(R.id.btn_connect);
        grid = findViewById(R.id.gv_functions);
        // Tiles must be added in the order of TILE_MODULES, since setTilesEnabled pairs them by
        // index. A ninth tile without a ninth module would throw ArrayIndexOutOfBoundsException
        // there.
        addTile(R.string.func_pon, R.drawable.ic_func_pon, PonActivity.class);
        addTile(R.string.func_hecheck, R.drawable.ic_func_hecheck, HeCheckActivity.class);
        addTile(R.string.func_qingcheck, R.drawable.ic_func_qingcheck, QingCheckActivity.class);
        addTile(R.string.func_lookfor, R.drawable.ic_func_lookfor, LookForActivity.class);
        addTile(R.string.func_barcode, R.drawable.ic_func_barcode, BarCodeScanActivity.class);
        addTile(R.string.func_supermodule, R.drawable.ic_func_supermodule, SuperModuleHomeActivity.class);
        addTile(R.string.func_onu, R.drawable.ic_func_onu, SettingActivity.class);
        addTile(R.string.func_zero, R.drawable.ic_func_zero, ZeroActivity.class);
        grid.setAdapter(new FuncPageAdapter(this, tiles, 0));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tiles directly, since the adapter was built from the same list.
                FuncInfo tile = tiles.get(position);
                // A tap does nothing on a tile that is disabled or has no target class.
                if (tile.isEnabled() && tile.getTargetClass() != null) {
                    startActivity(new Intent(FunctionSelectActivity.this, tile.getTargetClass()));
                }
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static connection flag, not the button text, picks between connect and
                // disconnect.
                if (BaseBlueToothPresenter.connected) {
                    presenter.disconnect();
                } else {
                    presenter.connectDevice();
                }
            }
        });
        // The presenter is stored only through setPresenter, and the next line already uses it, so
        // this constructor must call back into setPresenter before it returns.
        new FunctionSelectPresenter(this, this, this);
        // Connects straight away on start; onResume follows and calls refresh as well.
        presenter.connectDevice();
        updatePresenter = new UpdatePresenter(this, this, this);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePresenter.checkUpdate();
            }
        });
    }

    private void addTile(int titleResId, int iconResId, Class<?> target) {
        // The tile's index in the list is passed as its third argument, and its title text is
        // resolved once, here.
        tiles.add(new FuncInfo(true, true, tiles.size(), titleResId, iconResId, getString(titleResId), target, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first one right after onCreate.
        presenter.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the pause is forwarded; the update is resumed by the hint dialog's continue button,
        // not by this Activity's onResume.
        updatePresenter.onPause();
    }

    /**
     * The box list (request 0) returns with a chosen box: the presenter reads the stored address
     * again and connects to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the current link as it is.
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
        // The button shows the action the next tap will take, so a live link offers disconnect.
        connectButton.setText(R.string.key_disconnect);
        presenter.checkFunctionState();
    }

    @Override
    public void showDisconnected() {
        connectButton.setText(R.string.key_connect);
        // Passing null disables every tile.
        setTilesEnabled(null);
    }

    @Override
    public void onModuleLoaded(boolean loaded, FunctionRegisterApi.IStModuleManager module) {
        // The box's ONU has phone ports when the box reports its VoIP module.
        DeviceSession.getInstance().setOnuType(loaded && module.isHaveModule(STModuleType.Voip) ? OnuConst.OnuType.TypeC : OnuConst.OnuType.TypeB);
        // When loaded is false, module is null and is never dereferenced: the && above stops
        // first, and null here disables every tile.
        setTilesEnabled(loaded ? module : null);
    }

    private void setTilesEnabled(FunctionRegisterApi.IStModuleManager module) {
        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).setEnabled(module != null && module.isHaveModule(TILE_MODULES[i]));
        }
        // A fresh adapter is set so the grid draws the changed enabled flags.
        grid.setAdapter(new FuncPageAdapter(this, tiles, 0));
    }

    @Override
    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * A step of the update check: while in progress the update dialog shows it (its button cancels
     * the update); a result closes the dialog and shows as a toast (nothing when empty).
     */
    @Override
    public void showUpdateMessage(boolean inProgress, String message) {
        if (inProgress) {
            showUpdateDialog(message, false);
            return;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // message must not be null, since isEmpty is called on it.
        if (!message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * What the user must do before the firmware update goes on (join the module's AP by hand); the
     * dialog's continue button then goes on with it.
     */
    @Override
    public void showHint(String hint, int type) {
        showUpdateDialog(hint, true);
    }

    private void showUpdateDialog(String text, boolean canContinue) {
        // An open dialog that needs no continue button just takes the new text and keeps its
        // cancel button. One that must offer continue is dismissed and rebuilt, since the open one
        // may lack that button.
        if (updateDialog != null && updateDialog.isShowing()) {
            if (!canContinue) {
                updateDialog.setMessage(text);
                return;
            }
            updateDialog.dismiss();
        }
        // Not cancelable, so only the cancel or continue button closes it; either button also
        // dismisses it, as AlertDialog buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.key_update_title)
                .setMessage(text)
                .setCancelable(false)
                .setNegativeButton(R.string.key_update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatePresenter.cancelUpdate();
                    }
                });
        if (canContinue) {
            builder.setPositiveButton(R.string.key_update_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updatePresenter.onResume();
                }
            });
        }
        // show both builds and shows the dialog; the reference is kept so that later steps can
        // update or dismiss it.
        updateDialog = builder.show();
    }
}

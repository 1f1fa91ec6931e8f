package com.ralvivan.speedtest.sn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.DialogHelper2;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.CommonUtils;

public class SnSelectDialog {


    public static String TAG = "SnPopDialog";
    private RadioButton dev0Button;
    private RadioButton dev1Button;
    private RadioButton dev2Button;
    private EditText dev2Edit;
    private RadioGroup deviceGroup;

    public View dialogView;
    public Context context;
    public Activity activity;

    /**
     * Static, so the last dialog opened by any instance is the one the negative button dismisses.
     */
    public static AlertDialog dialog;

    public DeviceSelectCallback callback;
    public LayoutInflater inflater;
    DialogHelper2.DialogCallback emptyListener = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {
        }
    };

    /**
     * Reads the three stored addresses and the selection index, writing a default for each that is
     * empty. For example, on first run whitchSelec is "" and becomes "0", which checks the first
     * button.
     */
    private void restoreSelection() {
        String sn0 = CommonUtils.getPreference(context, "key_sn0");
        String sn1 = CommonUtils.getPreference(context, "key_sn1");
        String sn2 = CommonUtils.getPreference(context, "key_sn2");
        String selec = CommonUtils.getPreference(context, "whitchSelec");
        if ("".equals(selec)) {
            CommonUtils.savePreference(context, "whitchSelec", "0");
            selec = "0";
        }
        if ("".equals(sn0)) {
            sn0 = "192.168.1.1";
            CommonUtils.savePreference(context, "key_sn0", "192.168.1.1");
        }
        if ("".equals(sn1)) {
            sn1 = "192.168.10.1";
            CommonUtils.savePreference(context, "key_sn1", "192.168.10.1");
        }

        if ("".equals(sn2)) {
            sn2 = "192.168.100.1";
            CommonUtils.savePreference(context, "key_sn2", "192.168.100.1");
        }


        // Any selec value other than "0", "1" or "2" matches no case and leaves the buttons in
        // their layout state.
        switch (selec) {
            case "0":
                dev0Button.setChecked(true);
                dev2Button.setChecked(false);
                break;

            case "1":
                dev1Button.setChecked(true);
                dev2Button.setChecked(false);
                break;

            case "2":
                dev2Button.setChecked(true);
                dev0Button.setChecked(false);
                dev1Button.setChecked(false);
                // dev2Button is kept exclusive by hand, so the group's own check is cleared when
                // the third entry is the selection.
                deviceGroup.clearCheck();
                break;
        }


        // Only the first two labels show their stored address. The third address is shown in the
        // edit box so the user can change it.
        dev0Button.setText(context.getString(R.string.idEquipment1_Colon) + sn0);
        dev1Button.setText(context.getString(R.string.idEquipment2_Colon) + sn1);
        dev2Button.setText(context.getString(R.string.idEquipment3_Colon));
        dev2Edit.setText(sn2);
    }

    /**
     * The context must be an Activity, because it is cast here and later finished from the cancel
     * button; any other Context throws ClassCastException.
     */
    public void show(Context context, DeviceSelectCallback callback) {
        this.context = context;
        activity = (Activity) context;
        this.callback = callback;

        inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.sn_sele_device, null);
        deviceGroup = (RadioGroup) dialogView.findViewById(R.id.rgSNDev);
        dev0Button = (RadioButton) dialogView.findViewById(R.id.rbDev0);
        dev1Button = (RadioButton) dialogView.findViewById(R.id.rbDev1);
        dev2Button = (RadioButton) dialogView.findViewById(R.id.rbDev2);
        dev2Edit = (EditText) dialogView.findViewById(R.id.editRbDev2);

        // restoreSelection must run before showDialog, since the listeners added there would
        // otherwise react to its setChecked calls.
        restoreSelection();
        showDialog();
    }

    public void showDialog() {
        // Whenever the group's checked button changes, the third entry is unchecked, so the group
        // and dev2Button never both show a choice.
        RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                dev2Button.setChecked(false);
            }
        };

        deviceGroup.setOnCheckedChangeListener(groupListener);
        // Clicking the third entry stores "2" at once, before confirmation, and unchecks the two
        // group buttons by hand.
        dev2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.savePreference(context, "whitchSelec", "2");
                dev0Button.setChecked(false);
                dev1Button.setChecked(false);
                dev2Button.setChecked(true);
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cancel button dismisses the dialog and finishes the host activity, so leaving the
        // dialog closes that screen.
        builder.setCancelable(true).setView(dialogView).setTitle(R.string.settings).setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e(TAG, "点击KEY" + i);
                dialog.dismiss();
                activity.finish();
            }
        })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "点击KEY" + which);
                        // The edited third address is saved on every confirm, whichever entry is
                        // chosen.
                        CommonUtils.savePreference(context, "key_sn2", dev2Edit.getText().toString());

                        String selectIp = "http://192.168.1.1";
                        if (dev0Button.isChecked()) {
                            CommonUtils.savePreference(context, "whitchSelec", "0");
                        } else if (dev1Button.isChecked()) {
                            CommonUtils.savePreference(context, "whitchSelec", "1");
                            selectIp = "http://192.168.10.1";
                        } else if (dev2Button.isChecked()) {
                            CommonUtils.savePreference(context, "whitchSelec", "2");
                            selectIp = "http://" + dev2Edit.getText().toString();
                        }
                        callback.onDeviceSelected(selectIp);
                    }
                });

        dialog = builder.create();/*创建Dialog对象*/

        // These calls override the builder's setCancelable(true), so the dialog closes only
        // through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();/*显示Dialog*/


    }


    public static abstract class DeviceSelectCallback {


        public abstract void onDeviceSelected(String ip);

    }

}

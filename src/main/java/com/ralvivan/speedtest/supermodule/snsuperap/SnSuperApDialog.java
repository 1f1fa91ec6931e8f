/*
 * Shows a settings dialog where the user picks one of three devices, the third with an editable
 * address, and passes the chosen address to a listener as an http URL. init inflates the layout,
 * finds its radio buttons and address field, restores the saved choice and addresses from
 * preferences, and then builds the dialog. show, hide and dismiss act on that static dialog, and
 * show rebuilds it after dismiss has cleared it. The checked index is stored under "whitchSelec"
 * whenever the radio choice changes and again when the positive button is pressed, which also
 * saves the edited third address. The negative button closes the dialog and finishes the host
 * activity.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.DialogHelper2;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.CommonUtils;

public class SnSuperApDialog {
    public static String logTag = "SnSuperApPopDialog";
    public Activity activity;
    public Context context;
    public LayoutInflater inflater;
    public View contentView;
    public UrlSelectListener listener;

    private RadioGroup deviceGroup;
    private RadioButton radioButton0, radioButton1, radioButton2;
    private EditText ipEditText;

    /**
     * The field is static, so every instance shares one dialog: a later createDialog call from any
     * instance replaces it, and dismiss from any instance clears it.
     */
    public static AlertDialog dialog;

    public abstract static class UrlSelectListener {
        public abstract void onUrlSelected(String url);
    }

    DialogHelper2.DialogCallback noOpCallback = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {

        }
    };

    /**
     * Saves the index of the newly checked button straight away, before any button is pressed. Any
     * id other than rbDev1 or rbDev2, including rbDev0, stores "0".
     */
    private RadioGroup.OnCheckedChangeListener deviceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            String selectIndex = "0";
            switch (checkedId) {
                case R.id.rbDev1:
                    selectIndex = "1";
                    break;
                case R.id.rbDev2:
                    selectIndex = "2";
                    break;
            }
            CommonUtils.savePreference(context, "whitchSelec", selectIndex);
        }
    };

    /**
     * The context must be an Activity, because it is cast so that the negative button can call
     * finish(); any other Context throws ClassCastException here. restoreSelection runs before
     * createDialog, so its setChecked calls happen before deviceChangeListener is attached and do
     * not save the index again.
     */
    public void init(Context context, UrlSelectListener listener) {
        this.context = context;
        this.activity = (Activity) context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, because createDialog hands this same view to every dialog it
        // builds.
        this.contentView = inflater.inflate(R.layout.sn_sele_device, null);

        deviceGroup = contentView.findViewById(R.id.rgSNDev);

        radioButton0 = contentView.findViewById(R.id.rbDev0);
        radioButton1 = contentView.findViewById(R.id.rbDev1);
        radioButton2 = contentView.findViewById(R.id.rbDev2);
        ipEditText = contentView.findViewById(R.id.editRbDev2);

        restoreSelection();
        createDialog();
    }

    /**
     * Clearing the field makes the next show() build a fresh dialog through createDialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Unlike dismiss, this keeps the dialog, so show() redisplays the same instance.
     */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * If dismiss cleared the dialog, it is rebuilt here. Because createDialog always assigns
     * dialog, the recursive call then takes the first branch.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else {
            createDialog();
            show();
        }
    }

    // Stores default device addresses when missing and restores the saved device choice.
    private void restoreSelection() {
        String url0 = CommonUtils.getPreference(context, "key_sn0");
        String url1 = CommonUtils.getPreference(context, "key_sn1");
        String url2 = CommonUtils.getPreference(context, "key_sn2");
        String selectIndex = CommonUtils.getPreference(context, "whitchSelec");
        if ("".equals(selectIndex)) {
            selectIndex = "0";
            CommonUtils.savePreference(context, "whitchSelec", selectIndex);
        }

        // Defaults are written back to preferences, not only kept locally, because the positive
        // button reads key_sn0 and key_sn1 from preferences when it builds the URL.
        if ("".equals(url0)) {
            url0 = "192.168.1.1";
            CommonUtils.savePreference(context, "key_sn0", url0);
        }
        if ("".equals(url1)) {
            url1 = "192.168.10.1";
            CommonUtils.savePreference(context, "key_sn1", url1);
        }
        if ("".equals(url2)) {
            url2 = "192.168.100.1";
            CommonUtils.savePreference(context, "key_sn2", url2);
        }

        // An index other than "0", "1" or "2" leaves every button unchecked, and the positive
        // button then falls back to the key_sn0 address.
        switch (selectIndex) {
            case "0":
                radioButton0.setChecked(true);
                break;
            case "1":
                radioButton1.setChecked(true);
                break;
            case "2":
                radioButton2.setChecked(true);
                break;
        }

        radioButton0.setText(context.getString(R.string.idEquipment1_Colon));
        radioButton1.setText(context.getString(R.string.idEquipment2_Colon));
        radioButton2.setText(context.getString(R.string.idEquipment3_Colon));

        // Only the third address is shown for editing; the first two are read from preferences
        // again when the positive button is pressed.
        ipEditText.setText(url2);
    }


    public void createDialog() {
        // Attached here rather than in init, so it is in place for every dialog built and comes
        // after restoreSelection's setChecked calls.
        deviceGroup.setOnCheckedChangeListener(deviceChangeListener);

        // The same contentView is reused across rebuilds, and adding a view that already has a
        // parent throws IllegalStateException, so it is first detached from an earlier dialog's
        // hierarchy.
        if (this.contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(true);
        builder.setView(this.contentView);
        builder.setTitle(R.string.settings);
        builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.e(logTag, "点击KEY" + which);
                // Uses the static field, which createDialog assigns before this button can be
                // pressed.
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.e(logTag, "点击KEY" + which);

                // The typed address is saved whichever button is checked, so an edit is kept even
                // when device 0 or 1 is chosen.
                CommonUtils.savePreference(context, "key_sn2", ipEditText.getText().toString());
                String url = "http://" + CommonUtils.getPreference(context, "key_sn0");
                if (radioButton0.isChecked()) {
                    CommonUtils.savePreference(context, "whitchSelec", "0");
                } else if (radioButton1.isChecked()) {
                    CommonUtils.savePreference(context, "whitchSelec", "1");
                    url = "http://" + CommonUtils.getPreference(context, "key_sn1");
                } else if (radioButton2.isChecked()) {
                    CommonUtils.savePreference(context, "whitchSelec", "2");
                    url = "http://" + ipEditText.getText().toString();
                }
                listener.onUrlSelected(url);
            }
        });
        dialog = builder.create();
        // setCancelable(false) on the built dialog overrides the builder's setCancelable(true), so
        // neither back presses nor outside touches close it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
}

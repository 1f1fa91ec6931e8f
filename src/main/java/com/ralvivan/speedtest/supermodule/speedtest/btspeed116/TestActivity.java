/*
 * Screen with two buttons that exercise the dialog helper: one opens a prompt, the other shows a
 * fixed message, and either button of the prompt just hides it again.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DialogHelper;

public class TestActivity extends BaseDialogActivity {

    @BindView(R.id.btnOpenLF)
    Button btnOpenLF;
    @BindView(R.id.btnCloseLF)
    Button btnCloseLF;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_look_for);

        // Registers dialogListener with an empty message, so both prompt buttons route to its hide
        // calls.
        dialogHelper.showConfirmDialog("", getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogListener);

        // Looked up directly with findViewById, since this class makes no ButterKnife.bind call.
        btnOpenLF = (Button) findViewById(R.id.btnOpenLF);

        btnCloseLF = (Button) findViewById(R.id.btnCloseLF);

        btnOpenLF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prompt type 0; dialogListener never reads the type.
                dialogHelper.showPrompt("显示", 0);
            }
        });
        btnCloseLF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showMessage("kwgkkdk");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    DialogHelper.DialogCallback dialogListener = new DialogHelper.DialogCallback() {
        @Override
        public void onConfirm() {
            dialogHelper.hidePromptDialog();
        }

        @Override
        public void onCancel() {
            dialogHelper.hidePromptDialog();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Any open prompt is dismissed whenever the screen pauses.
        dialogHelper.dismissPrompt();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

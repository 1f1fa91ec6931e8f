/*
 * Screen that lists the module's capture files and lets the user select and delete them. It owns
 * the list that the adapter and the presenter share. The presenter refills that list when files
 * are browsed and removes entries on delete, while this activity toggles the selection flags and
 * asks the adapter to redraw. The select-all button's text doubles as its state, switching between
 * select-all and cancel as selections change. The presenter registers itself through setPresenter
 * while it is being built in onCreate.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.support.openapi.GigaMFileOperationApi.FileOperationBean;

import java.util.ArrayList;

public class FileManagerActivity extends BaseDialogActivity implements TcpDumpContracts.FileManagerView {

    public Button selectAllButton;
    public Button deleteButton;
    private TextView stateText;
    private TextView memoryText;
    public ListView fileListView;
    private FileListAdapter adapter;
    private ArrayList<FileOperationBean> fileList;
    private static String TAG = "FileManagerActivity";

    TcpDumpContracts.FileManagerActions presenter;
    private long lastBackPressTime = 0;

    public void initViews() {
        stateText = (TextView) findViewById(R.id.textView_state);
        selectAllButton = (Button) findViewById(R.id.allSelectButton);
        deleteButton = (Button) findViewById(R.id.button_delete);
        memoryText = (TextView) findViewById(R.id.textView_memory);
        fileList = new ArrayList<FileOperationBean>();
        fileListView = (ListView) findViewById(R.id.lvFileListView);
        adapter = new FileListAdapter(fileList, context);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The select-all label is chosen from the state before the toggle. Unselecting an
                // entry means not all are selected, and selecting the last unselected one means
                // all are. Example with 3 files where 0 and 2 are selected: clicking 1 counts 2
                // others selected, and 2 == 3 - 1, so the label becomes cancel.
                boolean iIChecked = fileList.get(i).iSelect();

                //检测被选中文件总数
                if (iIChecked) {
                    selectAllButton.setText(getString(R.string.key_selectall));
                }
                int selectedCount = 0;
                for (int index = 0; index < fileList.size(); index++) {
                    if (fileList.get(index).iSelect() && index != i) {
                        selectedCount++;
                    }
                }
                if ((!iIChecked) && selectedCount == fileList.size() - 1) {
                    selectAllButton.setText(getString(R.string.idCancel));
                }

                fileList.get(i).setiSelect(!fileList.get(i).iSelect());
                adapter.notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label goes back to select-all before the presenter starts deleting the
                // selected entries in batches.
                selectAllButton.setText(getString(R.string.key_selectall));
                presenter.deleteSelected();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label picks the action: select-all marks every entry and switches
                // the label to cancel, and any other text clears every entry and switches it back.
                // With an empty list neither loop runs, so the label stays as it is.
                String txtString = selectAllButton.getText().toString();
                if (txtString.equals(getString(R.string.key_selectall))) {
                    for (int index = 0; index < fileList.size(); index++) {
                        fileList.get(index).setiSelect(true);
                        selectAllButton.setText(getString(R.string.idCancel));
                    }
                } else {
                    for (int index = 0; index < fileList.size(); index++) {
                        fileList.get(index).setiSelect(false);
                        selectAllButton.setText(getString(R.string.key_selectall));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showStatus(int level, String status) {

    }

    @Override
    public void showDisconnected() {
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void showConnected() {

    }

    @Override
    public void onBackPressed() {
        // A first back press shows a hint and records the time, and a second press within 2000 ms
        // closes the screen. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and
        // 2500 ms only show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanagerlayout);
        // The presenter's constructor calls setPresenter on this activity, so presenter is set
        // once it returns.
        new FileManagerPresenter(this, this, this);
        initViews();
        // This must follow initViews, which creates the list and the adapter. setFileList hands
        // the list to the presenter and starts the first browse.
        presenter.setFileList(fileList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void setPresenter(TcpDumpContracts.FileManagerActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showStorageInfo(String storageInfo, int totalFileCount) {
        // The update is posted through runOnUiThread, so the adapter refresh and the label change
        // happen on the UI thread whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Shows the formatted free space, then a file-count label and the count the
                // presenter passed in.
                memoryText.setText(getString(R.string.key_valid_storage_space) + storageInfo + " 文件个数：" + totalFileCount);
                Logger.log(TAG, "更新界面");
            }
        });
    }
}

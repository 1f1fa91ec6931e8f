/*
 * Presenter for the file screen that works through the module's file API. It browses the file
 * list, fills the activity's shared list from the reply, and deletes selected files in batches of
 * at most ten. Each delete request removes the sent entries locally and waits for the module's
 * reply in fileCallback. That reply either sends the next batch or, after the last one, browses
 * again. setFileList must come before loadFiles or deleteSelected, because it registers the
 * callback and supplies the list.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.GigaMFileOperationApi;
import com.ralvivan.support.openapi.GigaMFileOperationApi.FileOperationBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerPresenter extends BaseBlueToothPresenter implements TcpDumpContracts.FileManagerActions {

    private static final String TAG = "FileManagerPresenter";
    private Context mContext;
    private Activity mActivity;
    private TcpDumpContracts.FileManagerView mView;
    private ArrayList<FileOperationBean> fileList;

    /**
     * Set when a batch stops on an eleventh selected entry. The delete reply reads it to decide
     * whether to send another batch.
     */
    private boolean hasMoreToDelete = false;
    /**
     * Only type 0 can be deleted. The same value goes to browseFiles and into every delete
     * request.
     */
    private int fileType = 0; //默认为抓包文件类型

    public FileManagerPresenter(Context context, Activity activity, TcpDumpContracts.FileManagerView view) {

        mContext = context;
        mActivity = activity;
        mView = view;
        // The base presenter is set up and refreshed before the view gets its presenter reference.
        init(context, activity, view);
        refresh();
        view.setPresenter(this);

    }

    @Override
    public void loadFiles() {
        // connected comes from the base presenter. Without a link only a toast is shown and
        // nothing is requested.
        if(!connected) {
            Toast.makeText(mContext,R.string.key_blue_conn_error_msg,Toast.LENGTH_LONG).show();
            return;
        }
        // The reply arrives in fileCallback.browsetRve.
        GigaMFileOperationApi.browseFiles(fileType);
        Log.v(TAG, "本次选择了文件类型=" + fileType);
    }

    /**
     * 每次删除超过10个时都循环删除
     */
    @Override
    public void deleteSelected() {

        if (fileType != 0) { //仅支持对抓包文件管理
            Toast.makeText(mContext, "系统文件只可查看不可删除", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("fileType", fileType);
            JSONArray dataArr = new JSONArray();
            ArrayList<FileOperationBean> removeList = new ArrayList<FileOperationBean>();
            // Selected entries are collected in list order until ten are taken. Meeting another
            // selected entry after that flags more to delete and stops the loop. Example: 23
            // selected entries go out as 10, 10, then 3, and each later batch is started from the
            // delete reply.
            for (int index = 0; index < fileList.size(); index++) {
                JSONObject fileObj = new JSONObject();
                FileOperationBean fileOperationBean = fileList.get(index);
                if (fileOperationBean.iSelect() && dataArr.length() >= 10) {
                    hasMoreToDelete = true;
                    break;
                } else if (fileOperationBean.iSelect()) {
                    fileObj.put("fileName", fileOperationBean.getFileName());
                    dataArr.put(fileObj);
                    removeList.add(fileOperationBean);
                }
            }
            // The sent entries are removed from the list locally before the module replies, and
            // the adapter is told with the count left.
            for (int index = 0; index < removeList.size(); index++) {
                fileList.remove(removeList.get(index));
            }
            mView.showStorageInfo(storageSize, fileList.size());
            // A batch of fewer than ten is the last one. With nothing selected, an empty data
            // array and a fileNumber of 0 are still sent.
            if (dataArr.length() < 10) {
                hasMoreToDelete = false;
            }
            // The request body holds fileType, data as a list of objects each with a fileName, and
            // fileNumber as the batch size.
            object.put("data", dataArr);
            object.put("fileNumber", dataArr.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GigaMFileOperationApi.deleteFiles(object);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }

    @Override
    public void setFileList(ArrayList<FileOperationBean> fileList) {
        // The callback is registered before the first browse so that the browse reply reaches
        // fileCallback.
        GigaMFileOperationApi.init(fileCallback);
        this.fileList = fileList;
        loadFiles();
    }

    /**
     * Latest formatted free space. Each browse reply writes it, and deleteSelected reuses it when
     * it updates the view.
     */
    String storageSize = "";

    GigaMFileOperationApi.FileOperateCallBack fileCallback = new GigaMFileOperationApi.FileOperateCallBack() {
        @Override
        public void browsetRve(int i, int i1, JSONObject jsonObject) {
            JSONArray dataArr = new JSONArray();
            try {
                // Missing keys fall back to a size of "0", a count of 0 and an empty data array,
                // so a sparse reply gives an empty list.
                String availableSize = "0";
                if (DeviceUtils.hasJsonKey(jsonObject, "availableSize")) {
                    availableSize = jsonObject.getString("availableSize");
                }
                int fileNumber = 0;
                if (DeviceUtils.hasJsonKey(jsonObject, "fileNumber")) {
                    fileNumber = jsonObject.getInt("fileNumber");
                }
                // availableSize is multiplied by 1024 before formatting, so formatSize treats it
                // as bytes. Example: "2048" becomes 2097152.0, which formats as "2 MB".
                float size = Float.parseFloat(availableSize);
                String size1 = "" + size * 1024;
                storageSize = formatSize(size1);
                if (DeviceUtils.hasJsonKey(jsonObject, "data")) {
                    dataArr = jsonObject.getJSONArray("data");
                }
                final ArrayList<FileOperationBean> browsed = new ArrayList<FileOperationBean>();
                // Every entry needs fileName and fileSize. A missing one throws JSONException, the
                // catch skips the whole update, and the old list stays.
                for (int index = 0; index < dataArr.length(); index++) {
                    FileOperationBean bean = new FileOperationBean();
                    JSONObject dObj = dataArr.getJSONObject(index);
                    bean.setFileName(dObj.getString("fileName"));
                    String sizeX = dObj.getString("fileSize");
                    String size3 = formatSize(sizeX);
                    bean.setFileSize(size3);
                    browsed.add(bean);
                }
                // The count shown is the module's fileNumber, not the number of entries parsed.
                final int count = fileNumber;
                // The list is refilled in place on the UI thread, because the adapter shares it,
                // and showStorageInfo refreshes the adapter there at once; selections are lost on
                // every browse.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileList.clear();
                        fileList.addAll(browsed);
                        mView.showStorageInfo(storageSize, count);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultRve(int i, String s) {
            // Status 225 is only logged, and neither another batch nor a reload follows.
            if (i == 225) {
                Logger.log(TAG, "模块超时未返回");
            } else {
                Logger.log(TAG, "收到删除回复" + hasMoreToDelete);
                if (hasMoreToDelete) {
                    Logger.log(TAG, "---------------->继续删");
                    // The flag is cleared before the next batch, which sets it again only if more
                    // entries remain.
                    hasMoreToDelete = false;
                    // The next batch changes the adapter's list, so it runs on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteSelected();
                        }
                    });
                } else {
                    Logger.log(TAG, "---------------->最后一次删");
                    // After the last batch the list is browsed again, which replaces the locally
                    // trimmed list with the module's.
                    loadFiles();
                }
            }
        }
    };

    /**
     * Divides by 1024 at each step and picks B, KB, MB or GB. KB and MB use grouping and up to two
     * decimals, GB prints the raw float, and B returns the input text unchanged. Example: "1536"
     * gives "1.5 KB", and "500" gives "500 B". The text must parse as a float.
     */
    public String formatSize(String size1) {
        float size = Float.parseFloat(size1);
        if (size >= 1024) {
            float size2 = size / 1024;
            if (size2 >= 1024) {
                float size3 = size2 / 1024;
                // Because this test is strict, a value of exactly 1024 MB still shows as MB.
                if (size3 > 1024) {
                    float size4 = size3 / 1024;
                    return size4 + " GB";
                } else {
                    DecimalFormat df = new DecimalFormat("###,###,###.##");
                    String num1 = df.format(size3);
                    return num1 + " MB";
                }
            } else {
                DecimalFormat df = new DecimalFormat("###,###,###.##");
                String num1 = df.format(size2);
                return num1 + " KB";
            }
        } else {
            return size1 + " B";
        }
    }
}

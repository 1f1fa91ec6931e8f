/*
 * Checks a server for a newer app package and newer module firmware, downloads what is needed,
 * then pushes the firmware to the module and installs the app. checkUpdate runs the queries on an
 * IO thread and folds the results into a bit mask. It shows messages on the main thread, downloads
 * files in a second IO stage and ends in continueUpdate. A firmware update starts module init, and
 * the init callback reports the module's properties, which drive runFirmwareUpgrade through a
 * module check, joining the module's AP, a ping, an FTP upload and a notify. The flags needUpdate
 * and firmwareNeedUpdate, together with apkInfo, firmwareInfo and firmwareFiles, carry state
 * between these stages, so checkUpdate must run before the later steps.
 */
package com.ralvivan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.contract.FunctionSelectView;
import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.ApkUpdateResponseBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateResponseBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateResponseBean.Region113JsonBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateResponseBean.Region113JsonBean.FilelistBean;
import com.ralvivan.speedtest.utils.ApkInstaller;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.util.JsonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class UpdatePresenter implements UpdateContract.Presenter {
    private static final String TAG = "UpdatePresenter";
    private Context context;
    private FunctionSelectView view;
    private Activity activity;
    private UpdateRepository cloudRepository;
    /**
     * cacheDir holds the external cache root; downloadDir is the subfolder where both the app
     * package and the temp_ firmware files are written.
     */
    String cacheDir;//软件包下载路径
    String downloadDir;//软件包下载路径
    SuperModuleOpenApi.SuperModuleProperty moduleProperty;
    /**
     * Set by isApkUpdateNeeded and cleared by failures and by cancelUpdate, so continueUpdate and
     * powerOffReport install the package only while an app update is still wanted.
     */
    boolean needUpdate = false;
    /**
     * Last result of checkModuleLink: 1 means reachable, 0 means not, and -1 means the AP was
     * lost. runFirmwareUpgrade reads it after the upload branch to choose between stage codes 65
     * and 99.
     */
    int pingResult = 0;
    private boolean firmwareNeedUpdate = false;
    private int stage = 0;
    /**
     * The last parsed server replies are kept here so the download stage of checkUpdate can read
     * the package URL and the firmware file list.
     */
    private FirmwareUpdateResponseBean firmwareInfo = null;
    private ApkUpdateResponseBean apkInfo = null;
    /**
     * Version and region taken from the latest firmware reply; they are written to preferences
     * only after a successful notify (stage code 0).
     */
    public String firmwareVersion = "1.0";
    public String region = "999999";
    /**
     * Filled from the firmware reply during the download stage, where each entry is rewritten to
     * its local temp_ copy. This list is what uploadFirmwareFiles pushes and what
     * notifyFirmwareUpdate announces.
     */
    private List<FilelistBean> firmwareFiles;
    UpdateRepository updateRepository;

    public UpdatePresenter(Context context, FunctionSelectView view, Activity activity) {
        this.context = context;
        this.view = view;
        this.activity = activity;
        cloudRepository = RepositoryFactory.getInstance();
        cacheDir=context.getExternalCacheDir().getAbsolutePath();//软件包下载路径
        downloadDir=cacheDir + "/senterspeed/";//软件包下载路径

        firmwareNeedUpdate = false;
        stage = 0;
        needUpdate = false;
        firmwareFiles = new ArrayList<>();
        updateRepository = RepositoryFactory.getInstance();
        // If DeviceUtils reports that the package left in downloadDir is already installed, the
        // whole folder is removed, firmware files included, so old downloads are not reused.
        if (DeviceUtils.isInstalledUpToDate(context, new File(downloadDir + "speedtest.apk")))
        {//已下载文件已安装则删除文件
            DeviceUtils.deleteRecursively(new File(downloadDir));
        }
    }

    /**
     * 请求更新查询
     */
    private ApkUpdateResponseBean requestApkUpdate() {
        // Cleared first, so a failed query returns null rather than the previous reply.
        apkInfo = null;
        ApkUpdateAskBean apkUpdateAskBean = new ApkUpdateAskBean();
        // The assignment stores the MEID in the request and tests it at once. An empty MEID skips
        // the query, and the method returns null.
        if (!"".equals(apkUpdateAskBean.meid = DeviceUtils.getMeid(context))) {
            apkUpdateAskBean.method = "getST113Config";
            apkUpdateAskBean.region113_type = "dslapk";
            apkUpdateAskBean.software_marker = DeviceUtils.getFirmwareMarker(context);
            apkUpdateAskBean.ver = DeviceUtils.getAppVersionName(context);
            String apkUpdateInfo = updateRepository.queryApkUpdate(apkUpdateAskBean);
            // The repository signals failure with an empty string or "error"; only other replies
            // are parsed.
            if (!"".equals(apkUpdateInfo) && !"error".equals(apkUpdateInfo)) {
                apkInfo = JsonUtils.fromJson(apkUpdateInfo, ApkUpdateResponseBean.class);
                Log.e(TAG, "apkUpdateInfo" + apkUpdateInfo);
            }
        }
        return apkInfo;
    }

    /* 检查是否能链接上模块
        @RETURN :
            0:不能链接上
            1:链接上了
            -1:断开了与指定AP设备的连接。
     */
    private int checkModuleLink() {
        // Runs up to five rounds of a three-packet ping, one second apart. Losing the AP ends the
        // loop at once with -1, two or three replies end it with 1, and five failed rounds leave
        // 0.
        int pingtry = 0;
        int pingResultlocal = 0;
        while (pingtry < 5) {
            if (!SuperModuleNetSetOpenApi.isConnectedAssignAp(context)) {
                Log.e(TAG, "断开了与指令AP设备的连接");
                pingResultlocal = -1;
                break;
            }
            String result = DeviceUtils.runShellCommand("ping -c 3 " + moduleHost());
            // While Bluetooth is disconnected, the ping output is ignored and the round only
            // counts toward the five tries.
            if (BaseBlueToothPresenter.connected) {
                if (result.contains("3 received")) {
                    pingResultlocal = 1;
                    break;
                } else {
                    // Two replies out of three also count as linked, so one lost packet does not
                    // fail the check.
                    if (result.contains("2 received")) {
                        pingResultlocal = 1;
                        break;
                    } else {
                        pingResultlocal = 0;
                    }
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException i) {
                i.printStackTrace();
            }


            pingtry++;
        }
        return pingResultlocal;
    }


    /**
     * 信息的查询
     */
    private FirmwareUpdateResponseBean requestFirmwareUpdate() {
        firmwareInfo = null;
        FirmwareUpdateAskBean firmwareUpdateAskBean = new FirmwareUpdateAskBean();
        // Uses the same MEID guard as the app query: an empty MEID skips the request and yields
        // null.
        if (!"".equals(firmwareUpdateAskBean.meid = DeviceUtils.getMeid(context))) {
            firmwareUpdateAskBean.method = "getST113Config";
            firmwareUpdateAskBean.region113_type = "dslejz";
            firmwareUpdateAskBean.software_marker = DeviceUtils.getFirmwareMarker(context);
            firmwareUpdateAskBean.ver = "1.1";
            firmwareUpdateAskBean.sover = "";//软件版本信息
            firmwareUpdateAskBean.sysver = DeviceUtils.getFirmwareSystemVersion(context);//系统固件版本信息
            firmwareUpdateAskBean.ISSUCCESS = "0";
            String firmwareUpdateInfo = updateRepository.queryFirmwareUpdate(firmwareUpdateAskBean);
            if (!"".equals(firmwareUpdateInfo) && !"error".equals(firmwareUpdateInfo)) {
                firmwareInfo = JsonUtils.fromJson(firmwareUpdateInfo, FirmwareUpdateResponseBean.class);
                Log.e(TAG, "firmwareUpdateInfo" + firmwareUpdateInfo);
            }
        }
        return firmwareInfo;
    }

    /*网络连接情况*/
    private boolean isNetworkAvailable() {
        // checkUpdate skips both update queries when this returns false, which leaves the result
        // code at 0.
        return updateRepository.isServerReachable();
    }

    /*
     * 向FTP服务器上传文件
     */
    private boolean uploadFirmwareFiles() throws IOException {
        try {
            FtpFileManager mftp = new FtpFileManager(true);
            // The port comes from the system property module.ftpPort and defaults to 21. A failed
            // login returns false, which runFirmwareUpgrade turns into stage code 49.
            if (mftp.connectAndLogin(moduleHost(), Integer.getInteger("module.ftpPort", 21), "root", "<ftp-password>")) {
                Log.i(TAG, "获取FTP的根目录:" + mftp.getReplyString());
                for (int i = 0; i < firmwareFiles.size(); i++) {
                    // By now the download stage has set each name to its temp_ file name and each
                    // URL to downloadDir. So cloudPath is the full path of the downloaded copy,
                    // and the remote name is that file name after a slash.
                    String localPath = firmwareFiles.get(i).getName();
                    String cloudPath = firmwareFiles.get(i).getUrl() + File.separator + localPath;
                    Log.i(TAG, "本地文件:" + localPath);
                    File mUploadfile = new File(localPath);
                    Log.i(TAG, "获取文件的名子:" + mUploadfile.getName());
                    if (!"".equals(mUploadfile.getName())) {
                        Log.i(TAG, "开始推" + mUploadfile.getName());
                        mftp.uploadFile("/" + mUploadfile.getName(), cloudPath);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException i) {
                    i.printStackTrace();
                }
                mftp.disconnect();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so the stream in runFirmwareUpgrade ends in onError with the
            // key_err message.
            throw e;
        }

    }

    private void continueUpdate() {
        // When a firmware update is pending and Bluetooth is linked, module init runs first and
        // the app install waits for powerOffReport. With no firmware update, the downloaded
        // package is installed at once.
        if (firmwareNeedUpdate && BaseBlueToothPresenter.connected) {
            startModuleInit();

        } else if (needUpdate) {
            view.showUpdateMessage(false, "");
            installApk(context);
        }
    }

    @Override
    public void checkUpdate() {
        // Bit 0 means the server was reachable, bit 1 an app update and bit 2 a firmware update.
        // The two update bits are set only after bit 0, so the emitted value is always 0, 1, 3, 5
        // or 7.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) {
                int returnChange = 0;
                Log.d(TAG, "检查网络连接0");
                if (isNetworkAvailable()) {
                    returnChange |= 1;//二进制  001
                    Log.d(TAG, "检查网络连接1");

                    Log.d(TAG, "检查apk升级0");
                    ApkUpdateResponseBean apkUpdateResponseBean = requestApkUpdate();
                    if (isApkUpdateNeeded(apkUpdateResponseBean)) {
                        Log.d(TAG, "检查apk升级1");
                        returnChange |= 1 << 1;//二进制010
                    }

                    Log.d(TAG, "检查底层升级0");
                    FirmwareUpdateResponseBean firmwareUpdateResponseBean = requestFirmwareUpdate();
                    if (isFirmwareUpdateNeeded(firmwareUpdateResponseBean)) {
                        Log.d(TAG, "检查底层升级1");
                        returnChange |= 1 << 2;//二进制100
                    }
                }
                e.onNext(returnChange);
                e.onComplete();
            }
        })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        // 0 means no network. A value of 1 shows nothing here; the final observer
                        // reports it as no update.
                        if (value == 0) {
                            Log.d(TAG, context.getString(R.string.key_netcoonect_abnormal));
                            view.showUpdateMessage(true, context.getString(R.string.key_netcoonect_abnormal));
                        } else if (value == 7) {
                            view.showUpdateMessage(true, context.getString(R.string.key_NetConnectOk_CheckHaveUpdate));
                            view.showUpdateMessage(true, context.getString(R.string.key_check_apk_can_update));
                            view.showUpdateMessage(true, context.getString(R.string.key_check_firmware_can_update));
                        } else if (value == 3) {
                            view.showUpdateMessage(true, context.getString(R.string.key_NetConnectOk_CheckHaveUpdate));
                            view.showUpdateMessage(true, context.getString(R.string.key_check_apk_have_update_firmware_notneed_update));
                        } else if (value == 5) {
                            view.showUpdateMessage(true, context.getString(R.string.key_NetConnectOk_CheckHaveUpdate));
                            view.showUpdateMessage(true, context.getString(R.string.key_check_firmware_have_update_apk_notneedte));
                        }
                    }
                })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final Integer code) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                                int ret = code;
                                boolean downloadResult = true;
                                // A Bluetooth link is required for every code, even 0 or 1, so a
                                // disconnected device always ends in -2.
                                if (!BaseBlueToothPresenter.connected) {
                                    ret = -2;
                                } else if (code == 3 || code == 7) {
                                    // Codes 3 and 7 carry the app update. The package is saved in
                                    // downloadDir as speedtest.apk, the same path installApk
                                    // reads.
                                    downloadResult = downloadFile((String) apkInfo.getData().getDownloadUrl(), downloadDir, "speedtest.apk", emitter);
                                }
                                if (BaseBlueToothPresenter.connected) {
                                    if ((code == 5 || code == 7) && downloadResult) {
                                        // Firmware files are fetched only if the app download,
                                        // when there was one, succeeded.
                                        firmwareFiles = firmwareInfo.getRegion113_json().getFilelist();
                                        //计算下载文件的url地址
                                        for (int countfile = 0; countfile < firmwareFiles.size() && downloadResult; countfile++) {
                                            //修改本地的
                                            String url = downloadDir;
                                            // Each file is saved as temp_ plus its name. The loop
                                            // stops at the first failure, because downloadResult
                                            // is part of its condition.
                                            String localName = "temp_" + firmwareFiles.get(countfile).getName();
                                            // isInsideDir runs first, so a name whose canonical
                                            // path leaves downloadDir, such as x/../../y, is never
                                            // downloaded and fails the stage. It can also throw,
                                            // which ends the stream in onError.
                                            downloadResult = isInsideDir(url, localName)
                                                    && downloadFile(firmwareFiles.get(countfile).getUrl(), url, localName, emitter);
                                            // The entry is pointed at its local copy whether or
                                            // not the download worked; uploadFirmwareFiles reads
                                            // entries in this form.
                                            firmwareFiles.get(countfile).setUrl(url);
                                            firmwareFiles.get(countfile).setName(localName);

                                        }
                                    }
                                } else {
                                    ret = -2;
                                }
                                // Any failed download overrides the code with -3.
                                if (!downloadResult) {
                                    ret = -3;
                                }
                                emitter.onNext(String.valueOf(ret));
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .distinct()
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        // Codes 3, 5 and 7 carry on with the update. Code 3 gets no further
                        // message here, because the last branch excludes it.
                        if (value.equals("3") || value.equals("5") || value.equals("7")) {
                            continueUpdate();
                        }
                        if ("0".equals(value)) {
                            view.showUpdateMessage(false, context.getString(R.string.key_netbreak_updatecheckfail));
                        } else if ("1".equals(value)) {
                            view.showUpdateMessage(false, context.getString(R.string.key_nothave_update));
                        } else if ("-1".equals(value)) {
                            view.showUpdateMessage(false, context.getString(R.string.key_calibration_fail));
                        } else if (value.equals("5") || value.equals("7")) {
                            view.showUpdateMessage(true, context.getString(R.string.key_module_init_cannotdoanything));
                        } else if ("-2".equals(value)) {
                            view.showUpdateMessage(false, context.getString(R.string.key_update_fail_disconnect));
                        } else if ("-3".equals(value)) {
                            view.showUpdateMessage(false, "下载异常，请确保网络连接");
                        } else if (!value.equals("3")) {
                            view.showUpdateMessage(true, value);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Any throwable from either IO stage ends here, including an IOException
                        // raised by isInsideDir.
                        view.showUpdateMessage(false, context.getString(R.string.key_download_err) + t.toString());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onComplete: 检测升级完成");
                    }
                });

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

        // moduleProperty is set only once the module has reported its properties. This re-runs the
        // upgrade on return, for example after stage code 99 left the module running and asked the
        // user to join its WiFi by hand.
        if (moduleProperty != null && firmwareNeedUpdate) {
            runFirmwareUpgrade(moduleProperty);
        }

    }

    /**
     * Receives the results of the init started by startModuleInit. Errors 225 and 226 clear
     * needUpdate, so a later power-off report does not install the package.
     */
    SuperModuleOpenApi.ModuleInitUiCallback moduleInitCallback =
            new SuperModuleOpenApi.ModuleInitUiCallback() {
                @Override
                public void reportState(int errState, String errStr) {//如果错误了
                    Log.v(TAG, "ReportTest" + errStr);
                    switch (errState) {
                        case 0:
                            Logger.warn("UpdatePresenter", context.getString(R.string.key_must_upgrade));
                            break;
                        case 225:
                            Logger.warn("UpdatePresenter", "模块超时未能返回，请退出重新尝试");

                            view.showUpdateMessage(false, context.getString(R.string.key_ini_fail_update_fail));
                            needUpdate = false;
                            break;
                        case 226:
                            Logger.warn("UpdatePresenter", "协议未获有效匹配,请退出功能重新进入");
                            needUpdate = false;
                            break;
                    }
                }

                @Override
                public void speedModulePropertyReport(final SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
                    // Kept so that onResume can re-run the upgrade with the same property.
                    moduleProperty = superModuleProperty;
                    runFirmwareUpgrade(superModuleProperty);
                }

                @Override
                public void powerOffReport() {
                    // The app install that continueUpdate deferred happens here, once the module
                    // reports power-off.
                    if (needUpdate) installApk(context);
                }
            };


    /*初始化对象*/
    public void startModuleInit() {
        // Init runs asynchronously; its results arrive only through moduleInitCallback.
        view.showUpdateMessage(true, context.getString(R.string.key_module_initing));
        try {
            SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.BananaCherry,
                    moduleInitCallback);
        } catch (InterruptedException e) {
            e.printStackTrace();
            view.showUpdateMessage(false, context.getString(R.string.key_update_stop));
        }
    }

    private boolean downloadFile(String httpUrl, String path, String fileName, final ObservableEmitter emitter) {
        // Delegates with an empty fourth argument and passes on the download stage's emitter. Here
        // path is a folder and fileName the saved name.
        return FileDownloader.download(httpUrl, path, fileName, "", emitter);
    }

    private static boolean isInsideDir(String dir, String fileName) throws IOException {
        // Canonical paths resolve .. and links before the prefix test. Adding the separator keeps
        // a sibling folder such as senterspeed2 from matching senterspeed. Example: base
        // /c/senterspeed with temp_a.bin gives /c/senterspeed/temp_a.bin, which starts with
        // /c/senterspeed/ and passes.
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Each step needs Bluetooth to be still linked and emits a stage code: 16 or 17 for the module
     * check, 32 or 33 for the AP join, 64 or 65 for the ping, 48 or 49 for the upload, and 0 or 1
     * for the notify. Code 99 means the AP link was lost.
     */
    private void runFirmwareUpgrade(final SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                // isSameModule also saves the reported properties, so its result compares against
                // the values saved before this call.
                if (BaseBlueToothPresenter.connected && isSameModule(superModuleProperty)) {
                    e.onNext(16);
                    //建立模块的ap
                    if (BaseBlueToothPresenter.connected && SuperModuleNetSetOpenApi.connectSuperModuleAp(context)) {
                        e.onNext(32);
                        if (BaseBlueToothPresenter.connected) {
                            pingResult = checkModuleLink();
                            if (1 == pingResult) {
                                e.onNext(64);
                                //进行推送
                                if (BaseBlueToothPresenter.connected && uploadFirmwareFiles()) {
                                    e.onNext(48);
                                    Region113JsonBean region113JsonBean = new Region113JsonBean();
                                    region113JsonBean.setFilelist(firmwareFiles);
                                    if (BaseBlueToothPresenter.connected
                                            && SuperModuleOpenApi.notifyFirmwareUpdate(JsonUtils.toJson(region113JsonBean))) {
                                        e.onNext(0);
                                    } else {
                                        e.onNext(1);
                                    }
                                } else {
                                    e.onNext(49);
                                }

                            }
                        }
                        // This check runs after the ping branch whatever happened in it; 65 marks
                        // a ping that never got enough replies.
                        if (pingResult == 0) {
                            e.onNext(65);
                        }
                    } else {
                        e.onNext(33);

                    }
                } else {
                    e.onNext(17);

                }

                // After an AP loss (-1) the module is left running, so the user can rejoin its
                // WiFi and resume. Every other path destroys it.
                if (pingResult == -1) {
                    e.onNext(99);
                } else {
                    SuperModuleOpenApi.destroySuperModlue();
                }

            }
        })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer value) {
                        String str = "";
                        boolean inProgress = true;

                        // Code 99 shows a hint naming the saved module AP SSID instead of an
                        // update message, and returns before the switch.
                        if (value == 99) {
                            view.showHint("请手动连接Wifi:" + DeviceUtils.getStringPref(context, "moduleApSsid", "") + "，再点击下方\"继续升级\"按钮继续升级", 1);
                            return;
                        }

                        switch (value) {
                            case 0:
                                str = context.getString(R.string.key_firmware_update_success);
                                DeviceUtils.putStringPref(context, "speetSoftVer", firmwareVersion);
                                // The region that isFirmwareUpdateNeeded compares against is saved
                                // only on success. A failed push therefore leaves the old region,
                                // and the next check still sees the update.
                                DeviceUtils.putStringPref(context, "region", region);
                                inProgress = false;
                                break;
                            case 1:
                                // Terminal failures clear needUpdate, so the pending app install
                                // is dropped too.
                                needUpdate = false;
                                inProgress = false;
                                str = context.getString(R.string.key_firmware_update_fail);
                                break;
                            case 16:
                                str = context.getString(R.string.key_mac_check_right);
                                break;
                            case 17:
                                inProgress = false;
                                str = context.getString(R.string.key_mac_not_fit);
                                needUpdate = false;
                                break;
                            case 32:
                                str = context.getString(R.string.key_getip);
                                break;
                            case 33:
                                inProgress = false;
                                str = context.getString(R.string.key_apconnecterr);
                                needUpdate = false;
                                break;
                            case 48:
                                str = context.getString(R.string.key_firmware_start_update);
                                break;
                            case 49:
                                inProgress = false;
                                str = context.getString(R.string.key_file_push_fail);
                                needUpdate = false;
                                break;
                            case 64:
                                str = context.getString(R.string.key_ip_get_success);
                                break;
                            case 65:
                                inProgress = false;
                                str = context.getString(R.string.key_ip_get_fail);
                                needUpdate = false;
                                break;
                            default:
                                break;
                        }
                        // inProgress stays true for the intermediate codes 16, 32, 48 and 64 and
                        // is false for the others.
                        view.showUpdateMessage(inProgress, str);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.showUpdateMessage(false, context.getString(R.string.key_err) + t.toString());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onComplete: 检完成");
                    }
                });

    }

    /*下载*/
    private void downloadWithProgress(String httpUrl, String path, String fileName, ObservableEmitter emitter)
            throws IOException {

        // The first item names the file before any bytes arrive.
        emitter.onNext(context.getString(R.string.key_downloading) + fileName);

        BufferedInputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        OutputStream os = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15 * 1000);
            conn.connect();

            // Progress is sum*100/count. With an 8192-byte body, one 4096-byte read reports 50%.
            int count = conn.getContentLength();

            url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            // Here path names the target file itself, unlike downloadFile, where it is a folder;
            // fileName only appears in the messages.
            File file = new File(path);

            // Missing parent folders are created before the output stream is opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            os = new FileOutputStream(file);
            int sum = 0;
            String downloadtitle = "文件" + fileName + "下载了 0%\n";
            while ((len = is.read(buf)) != -1) {
                sum += len;
                os.write(buf, 0, len);
                Log.i(TAG, "下载了-------> " + sum * 100 / count + "%\n");
                emitter.onNext(context.getString(R.string.key_file) + " " + fileName + " " + context.getString(R.string.key_have_download) + sum * 100 / count + "%\n");
            }

            is.close();
            os.close();

        } catch (IOException e) {

            // On error, both streams are closed if they were opened, and the exception is rethrown
            // to the caller.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /*是否需要更新apk*/
    private boolean isApkUpdateNeeded(ApkUpdateResponseBean apkUpdateResponseBean) {
        // A null reply, from a missing MEID or a failed query, means no update.
        if (apkUpdateResponseBean == null) {
            needUpdate = false;
        } else {
            Log.d(TAG, "apkUpdateResponseBean.getResult() = " + apkUpdateResponseBean.getResult());
            if (!"success".equals(apkUpdateResponseBean.getResult())) {
                Log.d(TAG, "不需要更新");
                needUpdate = false;
            } else {
                String apkUrl = (String) apkUpdateResponseBean.getData().getDownloadUrl();
                String apkVersion = apkUpdateResponseBean.getData().getVersionName();
                String localApkVersion = DeviceUtils.getAppVersionName(context);
                // Equal version strings mean no update. Different ones are compared numerically
                // only when the local version and the URL are both non-empty; otherwise needUpdate
                // keeps its earlier value.
                if (localApkVersion == null || !localApkVersion.equals(apkVersion)) {
                    if (localApkVersion != null && localApkVersion.length() > 0 && apkUrl != null && apkUrl.length() > 0) {
                        // A positive result means the installed version is newer than the
                        // server's, e.g. 2.0 against 1.9, so nothing is fetched.
                        if (compareVersions(localApkVersion, apkVersion)>0) {
                            Log.d(TAG, "不需要更新");
                            needUpdate = false;
                        } else {
                            Log.d(TAG, "需要更新");
                            needUpdate = true;
                        }
                    }
                } else {
                    Log.d(TAG, "不需要更新");
                    needUpdate = false;
                }
            }
        }
        return needUpdate;
    }

    /*是否需要更新固件*/
    private boolean isFirmwareUpdateNeeded(FirmwareUpdateResponseBean firmwareUpdateResponseBean) {
        if (firmwareUpdateResponseBean == null) {
            firmwareNeedUpdate = false;
        } else {

            String cloudDataString = firmwareUpdateResponseBean.getVersion();
            Log.i(TAG, "获取到的版本号为:" + cloudDataString);
            String localVersion = DeviceUtils.getSpeedSoftVersion(context);
            String localRegion = DeviceUtils.getStringPref(context, "region", "999999");
            //从Ver1.2取出1.2的数字
            localVersion = localVersion.replace("Ver", "");
            Log.i(TAG, "截取后的数值为:" + localVersion);
            // A different region forces an update whatever the versions are. The default region is
            // used when none is saved.
            if (!localRegion.equals(firmwareUpdateResponseBean.getArea())) {
                firmwareNeedUpdate = true;
                // Recorded so that a successful upgrade can store them.
                firmwareVersion = firmwareUpdateResponseBean.getVersion();
                region = firmwareUpdateResponseBean.getArea();
            } else if (compareVersions(cloudDataString, localVersion) > 0 && localRegion.equals(firmwareUpdateResponseBean.getArea())) {
                firmwareNeedUpdate = true;
                firmwareVersion = firmwareUpdateResponseBean.getVersion();
                region = firmwareUpdateResponseBean.getArea();
            } else {
                firmwareNeedUpdate = false;
            }
        }
        return firmwareNeedUpdate;
    }

    /*取消升级*/
    @Override
    public void cancelUpdate() {
        // Clearing needUpdate keeps a later power-off report from installing the package.
        needUpdate = false;
        try {
            SuperModuleOpenApi.destroySuperModlue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        view.showUpdateMessage(false, "升级取消");
    }

    /*保存本次升级的模块信息*/
    private boolean isSameModule(SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
        //在升级之前判断是否应该升级
        //判断新模块mac地址和原始mac地址一致
        String oldMac = DeviceUtils.getSpeedModuleMac(context);
        String oldFireware = DeviceUtils.getFirmwareMarker(context);
        Logger.debug(TAG, "原来保存的MAC：" + oldMac);
        Logger.debug(TAG, "原来保存的marder:" + oldFireware);
        Logger.debug(TAG, "本次的MAC：" + superModuleProperty.getSpeedModuleMac());
        Logger.debug(TAG, "本次的marder:" + superModuleProperty.getFirmwareMarker());
        // Both the saved MAC and the saved firmware marker must equal the reported ones.
        boolean result = oldMac.equals(superModuleProperty.getSpeedModuleMac()) && oldFireware.equals(superModuleProperty.getFirmwareMarker());
        // Saved whatever the result, so a later call with the same module will match.
        DeviceUtils.saveModuleProperties(context, superModuleProperty);
        return result;
    }
    private void installApk(Context context) {
        //设置文件路径
        File file = new File(downloadDir + "speedtest.apk");
        // Installs the package from the path the download stage wrote to.
        ApkInstaller.installApk(context, file);
    }

    /**
     * The module's address (FTP server and ping target): the setting module.host, else the
     * module's own address on its AP.
     */
    private static String moduleHost() {
        return System.getProperty("module.host", "10.13.13.1");
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 comes after 1.9; the non-digits in
     * a part are left out and a missing part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: Ver1.10 against 1.9 splits into Ver1 and 10 against 1 and 9. After
            // non-digits are dropped, the parts are 1 and 10 against 1 and 9, and 10 > 9 gives a
            // positive result. 1.2 against 1.2.0 gives 0.
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (c != 0) {
                // The first unequal part decides, and its sign comes from Long.compare.
                return c;
            }
        }
        return 0;
    }

}

/*
 * Collects static helpers for an Android speed-test client. They cover click debouncing,
 * app-private SharedPreferences access, package version lookups, local shell and ping runs, file
 * cleanup, and SSH commands sent to a remote module. The preference helpers form the shared store:
 * saveModuleProperties writes the module's reported values, and the firmware, MAC and version
 * getters read them back with defaults, so those getters return defaults until a save has
 * happened. Each SSH helper builds its own JSch session, writes commands into an interactive shell
 * channel, polls the output until it goes quiet, and disconnects in finally. The only process-wide
 * mutable state is the static click-tracking fields and the public non-final defaults.
 */
package com.ralvivan.speedtest.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.Session;
import com.ralvivan.Logger;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.jcraft.jsch.JSch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Everything here is static except pingWithRetry, which is an instance method and so needs a
 * DeviceUtils object to be called.
 */
public class DeviceUtils {
    // 其他设备工具类整合
    public static String TAG = "UnitTool";

    /**
     * 判断当前是否可执行点击事件
     */
    public static long lastClickTime;
    /**
     * Read on every debounceClick call; because it is public and not final, changing it affects
     * all callers at once.
     */
    public static long minClickInterval = 800;//800毫秒内不响应点击事件
    public static int lastClickId = -998;
    /**
     * Returns true only when the click should be acted on. Any call less than 1000 ms after the
     * previous call is rejected whatever its id, and a rejected call still moves lastClickTime
     * forward. So taps every 600 ms keep being refused: an accepted tap at t=0, then a tap at
     * t=900 is refused and sets lastClickTime to 900, and a tap at t=1950 is accepted because 1050
     * ms have passed.
     */
    public static boolean debounceClick(int clickId){
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            Logger.debug(TAG, "点击太快不产生动作");
            lastClickTime = System.currentTimeMillis();
            return false;
        }

        // A repeat of the same id is refused only while the gap is under minClickInterval; a
        // different id passes here and becomes the new lastClickId.
        if (System.currentTimeMillis() - lastClickTime < minClickInterval && clickId == lastClickId) {
            Logger.debug(TAG, "点击太快不产生动作");
            lastClickTime = System.currentTimeMillis();
            return false;
        } else {
            lastClickTime = System.currentTimeMillis();
            lastClickId = clickId;
            return true;
        }
    }


    /**
     * 设置存储参数
     */
    public static void putStringPref(Context context, String key, String value) {
        // All helpers share the private file ST327Seedtest, so keys written here are exactly what
        // the get*Pref methods and the module getters read.
        SharedPreferences pref = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit writes synchronously before returning, so the value is stored when this method
        // ends; its boolean result is ignored.
        ed.commit();
    }

    /**
     * 获取存储参数
     */
    public static int getIntPref(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; a key stored as a string under the same name
        // makes getInt throw ClassCastException.
        int value = pref.getInt(key, defValue);
        return value;
    }

    /**
     * 获取存储值
     */
    public static String getStringPref(Context context, String key, String defValue) {

        SharedPreferences pref = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE);
        String value = pref.getString(key, defValue);
        // A stored empty string counts as absent, so saving "" for a key makes this method return
        // defValue for that key afterwards.
        if (value == null || "".equals(value)) {
            return defValue;
        } else {
            value = pref.getString(key, defValue);
            return value;
        }
    }

    /**
     * 设置存储参数
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }


    /**
     * Returns the installed package's versionName. If the lookup throws, it returns the Chinese
     * not-found text rather than an empty string, so callers cannot detect failure by checking for
     * emptiness.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        int versionCode = 10;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "没找到version name";
            return versionName;
        }
        return versionName;
    }

    /**
     * Falls back to 10 when the package lookup throws, so a failed lookup looks like version code
     * 10 to isInstalledUpToDate.
     */
    public static int getAppVersionCode(Context context) {
        String versionName = "";
        int versionCode = 10;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return versionCode;
        }
        return versionCode;
    }
    /**
     * 获取固件标记，方便控制界面
     */
    public static String getFirmwareMarker(Context context) {
        // Yields "H3" until saveModuleProperties has stored a non-empty marker.
        return getStringPref(context, "firmwareMarker", "H3");
    }

    /**
     * 获取系统固件版本号
     */
    public static String getFirmwareSystemVersion(Context context) {
        // Yields "0" until a non-empty firmware system version has been saved.
        return getStringPref(context, "firmwareSystemVersion", "0");
    }
    /**
     * 获取MEID
     */
    public static String getMeid(Context context) {
        String meid = null;
        // The value is the stored speed module MAC, so it is "" until saveModuleProperties has
        // stored one.
        meid = getSpeedModuleMac(context);
        Logger.debug(TAG, "MEID现在==Mac ==" + meid);
        return meid;
    }

    /**
     * 获取SpeedModule网卡物理地址
     */
    public static String getSpeedModuleMac(Context context) {
        return getStringPref(context, "speedmoduleMac", "");
    }

    /**
     * 获取测速模块软件版本
     */
    public static String getSpeedSoftVersion(Context context) {
        // Once saved, the value carries the "Ver" prefix added in saveModuleProperties, so a
        // module version of 2.1 reads back as "Ver2.1". The default "1.0" has no prefix.
        return getStringPref(context, "speetSoftVer", "1.0");
    }
    public static boolean isChineseLocale(Context context) {
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so Chinese in any region, such as zh_CN or zh_TW,
        // returns true.
        return currentLanguage.endsWith("zh");
    }
    /**
     * 将模块属性存入本地配置
     */
    public static void saveModuleProperties(Context context, SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
        // Each putStringPref commits on its own, so eight synchronous writes happen in this order.
        // A failure part way through leaves the earlier keys updated and the later ones holding
        // old values.
        putStringPref(context, "region", superModuleProperty.getRegion());
        putStringPref(context, "speetSoftVer", "Ver" + superModuleProperty.getSpeedModuleSoftVersion()); // 把module的Ver<> 存到手机配置中
        putStringPref(context, "speedmoduleMac", superModuleProperty.getSpeedModuleMac());  // 把module的Mac存到手机配置中
        putStringPref(context, "moduleApSsid", superModuleProperty.getModuleApSSid());
        putStringPref(context, "firmwareMarker", superModuleProperty.getFirmwareMarker());
        putStringPref(context, "firmwareSystemVersion", superModuleProperty.getFirmwareSystemVersion());
        putStringPref(context, "moduleWordState", superModuleProperty.getModuleState());
        putStringPref(context, "deviceType", superModuleProperty.getDeviceType());

    }
    /**
     * 当bpi-data 损坏的时候运行这个来修复
     * @return 各条命令的输出
     */
    public static String runFstabFix(String host, String userName, String pwd, int port, String keypath, String keyfilepass) {
        String mBackString = "";
        String ret ="";
        Log.i(TAG, "进入执行shell命令的方法...");
        JSch sshClient = null;
        Session sshSession = null;
        Channel mShellChannel = null;
        try {
            sshClient = new JSch();
            // A key file is registered only when keypath is non-empty, and its passphrase is
            // passed only when keyfilepass is non-empty. The password is still set below, so
            // either method can authenticate.
            if (keypath != null && !"".equals(keypath)) {
                if (keyfilepass != null && !"".equals(keyfilepass)) {
                    sshClient.addIdentity(keypath, keyfilepass);
                } else {
                    sshClient.addIdentity(keypath);
                }
            }
            // A port of zero or less lets JSch use its default SSH port, 22.
            if (port <= 0) {
                sshSession = sshClient.getSession(userName, host);
            } else {
                sshSession = sshClient.getSession(userName, host, port);
            }
            if (sshSession == null) {
                throw new Exception("session is null");
            }
            sshSession.setPassword(pwd);
            sshSession.setConfig("StrictHostKeyChecking", "no");
            // The session connect waits up to 30000 ms, while the channel connect below allows
            // only 1000 ms.
            sshSession.connect(30000);
            // A "shell" channel stays open after each command, so the read loop cannot wait for
            // the channel to close and instead stops when output pauses.
            mShellChannel = sshSession.openChannel("shell");
            mShellChannel.connect(1000);
            InputStream instream = mShellChannel.getInputStream();
            OutputStream ostr = mShellChannel.getOutputStream();
            String cmdShell ="";
            for(int i = 0;i<3;i++){
                if(i ==0){
                    cmdShell ="sed -i '/mmcblk0p7/d' /etc/fstab \n";
                }else if(i ==1){
                    cmdShell ="sed -i '6a e2fsck -p -b 8193 /dev/mmcblk0p7' /var/lib/bananapi/bpi-autorun.d/S82-vendorspeed.sh \n";
                }else{
                    cmdShell ="sed -i '7a mount /dev/mmcblk0p7 /bpi-data' /var/lib/bananapi/bpi-autorun.d/S82-vendorspeed.sh \n";
                }

                Log.i(TAG, "进入执行shell命令4--"+i+":" + cmdShell+"  \n...");
                ostr.write(cmdShell.getBytes());
                ostr.flush();
                byte[] buffer = new byte[1024];
                int len = 0;
                int len_all = 0;
                // The buffer and len_all start fresh for each command, so len_all > 0 below means
                // this command has produced output.
                ByteArrayOutputStream outAll = new ByteArrayOutputStream();

                // Polls without blocking. It drains whatever bytes are available in 1024-byte
                // chunks. It leaves once the channel has closed and nothing is left to read, or
                // once at least one byte has arrived and none is waiting. Otherwise it sleeps 500
                // ms and polls again. With the channel open and no output yet, it keeps polling
                // until output arrives or the channel closes.
                while (true) {
                    if (instream.available() > 0) {
                        len = instream.read(buffer, 0, buffer.length);
                        len_all = len_all + len;
                        if (len >= 0) {
                            outAll.write(buffer, 0, len);
                            // Only used for logging; the chunk is decoded with the platform
                            // default charset here, unlike the ISO-8859-1 conversion of the full
                            // output.
                            ret = new String(buffer, 0, len);
                            Log.i(TAG, "while循环:" + ret);
                            continue;
                        }
                    }
                    if (mShellChannel.isClosed()) {

                        if (instream.available() > 0) {
                            continue;
                        }
                        System.out.println("exit-status: " + mShellChannel.getExitStatus());
                        break;
                    }

                    // The first quiet poll after any output ends the wait. Bytes that arrive later
                    // stay in instream and are read during the next command's loop, so they are
                    // attributed to that command.
                    if (instream.available() <= 0 && len_all > 0) {
                        Log.i(TAG, "instream已经没有东西了，并且读取的len不为0，len = " + len_all);
                        break;
                    } else {
                        try {
                            Thread.sleep(500);
                            Log.i(TAG, "len = " + len_all + "---- 为0，继续去读！");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                }
                // ISO-8859-1 maps every byte to one char, so any bytes convert without errors;
                // multi-byte UTF-8 text appears as several Latin-1 characters.
                String newdata = outAll.toString("iso8859-1");
                mBackString = mBackString +newdata+"\n";
                Log.i(TAG, "NEW转换输出结果并打印出来:" + newdata);
            }

            ostr.close();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or failure; the session is disconnected before the channel.
            if (sshSession != null) {
                sshSession.disconnect();
            }
            if (mShellChannel != null) {
                mShellChannel.disconnect();
            }
        }
        return mBackString;
    }

    //定义常量
    public final static int FLAG_READY = 1;

    public final static int SMALL_CODE_A = 16;
    public final static int SMALL_CODE_B = 17;
    public final static int CODE_C = 116;

    public final static int TIMEOUT_MS_A = 358;
    public final static int RETRY_LIMIT_A = 102;
    public final static int BUFFER_LIMIT = 375;

    /**
     * Public and not final, so any caller can replace these defaults at runtime for every other
     * user of the class.
     */
    public static String DEFAULT_HOST = "192.168.2.201";
    public static String DEFAULT_FTP_PORT = "21";
    public static String DEFAULT_USER = "vendor";
    public static String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static String LOG_SUFFIX = "_Log";



    public static String lastOutput = "";
    public static int retryCount = 3;

    public static String lastError = "";

    /**
     * 判断host的指定端口是否可以连接
     *
     * @param ipString
     * @param port 端口
     * @return
     */
    public static boolean isHostReachable(String ipString, int port) {
        try {
            InetAddress.getByName(ipString);
            Socket s = new Socket(ipString, port);
            s.close();
            return true;
        } catch (IOException e) {
            return false;
        }

    }
    public static boolean isBlank(String str) {
        // True for null, empty or whitespace-only input: "  " and "\t" give true, while " a "
        // gives false because trim removes only leading and trailing characters at or below the
        // space character.
        return (str == null || str.trim().length() == 0) ? true : "".equals(str
                .trim()) ? true : false;
    }
    /**
     * 通过SSH读取开机脚本S82-vendorspeed.sh的内容
     */
    public static  String readStartupScript(String host, String userName, String pwd, int port, String keypath, String keyfilepass){

        String ret = "";
        String mBackString = "";
        Log.i(TAG, "进入执行shell命令的方法...");
        JSch sshClient = null;
        Session sshSession = null;
        Channel mShellChannel = null;
        try {
            sshClient = new JSch();
            if (keypath != null && !"".equals(keypath)) {
                if (keyfilepass != null && !"".equals(keyfilepass)) {
                    sshClient.addIdentity(keypath, keyfilepass);
                } else {
                    sshClient.addIdentity(keypath);
                }
            }
            if (port <= 0) {
                sshSession = sshClient.getSession(userName, host);
            } else {
                sshSession = sshClient.getSession(userName, host, port);
            }
            if (sshSession == null) {
                throw new Exception("session is null");
            }
            sshSession.setPassword(pwd);
            sshSession.setConfig("StrictHostKeyChecking", "no");
            sshSession.connect(30000);
            mShellChannel = sshSession.openChannel("shell");
            mShellChannel.connect(1000);
            InputStream instream = mShellChannel.getInputStream();
            OutputStream ostr = mShellChannel.getOutputStream();
            String cmdShell = "cat /var/lib/bananapi/bpi-autorun.d/S82-vendorspeed.sh \n";
            ByteArrayOutputStream outAll = new ByteArrayOutputStream();
            Log.i(TAG, "进入执行shell命令2:cat /var/lib/bananapi/bpi-autorun.d/S82-vendorspeed.sh   \n...");
            ostr.write(cmdShell.getBytes());
            ostr.flush();
            byte[] buffer = new byte[1024];
            int len = 0;
            int len_all = 0;

            while (true) {
                if (instream.available() > 0) {
                    len = instream.read(buffer, 0, buffer.length);
                    len_all = len_all + len;
                    if (len >= 0) {
                        outAll.write(buffer, 0, len);
                        ret = new String(buffer, 0, len);
                        Log.i(TAG, "while循环:" + ret);
                        continue;
                    }
                }
                if (mShellChannel.isClosed()) {

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + mShellChannel.getExitStatus());
                    break;
                }

                // Same stop rule as the other SSH helpers: the first empty poll after any output
                // ends the read.
                if (instream.available() <= 0 && len_all > 0) {
                    Log.i(TAG, "instream已经没有东西了，并且读取的len不为0，len = " + len_all);
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                        Log.i(TAG, "len = " + len_all + "---- 为0，继续去读！");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            String newdata = outAll.toString("iso8859-1");
            mBackString = newdata;
            Log.i(TAG, "NEW转换输出结果并打印出来:" + mBackString);
            ostr.close();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sshSession != null) {
                sshSession.disconnect();
            }
            if (mShellChannel != null) {
                mShellChannel.disconnect();
            }
        }
        return mBackString;
    }

    /**
     * 执行shell命令并返回输出（忽略空行）
     * */
    public static String runShellCommand(String cmds) {
        String[] cmd = { "sh", "-c", cmds };
        String info = "";
        String line = "";

        try {
            Process process = Runtime.getRuntime().exec(cmd);
            // 获取InpuntStream
            BufferedReader inBr = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 7777);
            // 获取ErrorStream
            BufferedReader erBr = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()), 7777);
                // 优先读取inputStream中的字符串。
            while (true) {
                line = inBr.readLine();
                if (line == null) {
                    line = erBr.readLine();
                    if (line == null) {
                        // Both streams are at end, so the collected text is the result; the
                        // process is not waited on and its exit status is not consulted.
                        return info;
                    }

                }
                // Blank and whitespace-only lines are dropped from both streams before joining.
                if (isBlank(line)) {
                    continue;
                }
                info += line + "\n";// 注意换行。
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * 通过反射修改对话框的mShowing值
     */
    public static  void setDialogShowing(DialogInterface dialog,boolean showing){
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断本地文件是否已安装，且安装版本不低于本地文件版本
     */
    public static boolean isInstalledUpToDate(Context ctx, File apkFile) {

        // Falls back to 10 if the installed package cannot be read, so the comparison below then
        // uses 10.
        int currentCode = DeviceUtils.getAppVersionCode(ctx);
        PackageInfo packageInfo = getApkPackageInfo(ctx, apkFile);
        //本地apk版本号<=当前版本号时
        if (null != packageInfo && currentCode >= packageInfo.versionCode) {
            Logger.info(TAG, "存储版本与安装版本一致或更老");
            return true;
        } else {
            return false;
        }

    }

    /**
     * 获取Apk文件的PackageInfo对象
     */
    public static PackageInfo getApkPackageInfo(Context context, File apkFile) {

        //判断文件是否存在,如果存在则从文件中读取相应的信息
        if (null == apkFile || !apkFile.exists() || !apkFile.isFile()) {
            System.err.println("apkFile is abnormal!!!");
            return null;
        }
        //获取包的管理者
        PackageManager packageManager = context.getPackageManager();
        String path = apkFile.getAbsolutePath();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (null == packageInfo) {
            Logger.error(TAG, path + " can not be successfully parsed!");
            return null;
        }
        return packageInfo;
    }

    /**
     * 多次执行ping，收到至少2个回复即认为连通
     *
     * @param pingArgs 拼接在"ping -c "之后的参数
     * @param tryTimes 最多尝试次数
     */
    public boolean pingWithRetry(String pingArgs, int tryTimes) {
        boolean reachable = false;
        for (int i = 0; i < tryTimes; i++) {
            String result = runShellCommand("ping -c " + pingArgs);
            if (result.contains("3 received") || result.contains("2 received")) {
                Logger.debug(TAG, "ping  -c 3 10.13.13.1通了");
                reachable = true;
                break;
            }
            Logger.debug(TAG, "ping  -c 3 10.13.13.1不通");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the pause is printed and the next attempt starts at once.
                e.printStackTrace();
            }
        }
        return reachable;
    }



    /**
     * 清理文件夹中超过指定时间的文件
     */
    public static void clearOldFilesByPath(String folderPath, long timeToDelete_ms) {
        // Wraps the path in a File and delegates; a missing path is only logged by clearOldFiles.
        clearOldFiles(new File(folderPath), timeToDelete_ms);
    }

    /**
     * 清理文件夹中超过指定时间的文件
     */
    public static void clearOldFiles(File toDeleteFile, long timeToDelete_ms) {

        if (toDeleteFile.exists() && toDeleteFile.isDirectory()) {

            File[] childFiles = toDeleteFile.listFiles();
            if (0 == childFiles.length) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                if (childFiles[i].isDirectory()) {
                    clearOldFiles(childFiles[i], timeToDelete_ms);
                } else {
                    // The test is strictly greater, so a file exactly timeToDelete_ms old is kept.
                    if (System.currentTimeMillis() - childFiles[i].lastModified() > timeToDelete_ms) {
                        if (!childFiles[i].delete()) {
                            Logger.error("emptyFolder", "delete file " + childFiles[i].getAbsolutePath() + "failed!");
                        }
                    }
                }
            }
        } else {
            Logger.error("emptyFolder", "delete file " + toDeleteFile.getAbsolutePath() + "failed!");
        }
    }

    /**
     * 递归删除文件或文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] childs = fileOrDirectory.listFiles();
            for (int i = 0; i < childs.length; i++) {
                deleteRecursively(childs[i]);
            }
            fileOrDirectory.delete();
        } else if (fileOrDirectory.exists()) {
            Logger.info(TAG,"已删除"+fileOrDirectory.getName());
            fileOrDirectory.delete();

        }
    }
/**
     * 通过SSH给测速脚本添加可执行权限
     * @param host ip地址
     * @param userName 用户名
     * @param pwd 密码
     * @param port 端口，不大于0时使用默认端口
     * @param keypath 私钥路径
     * @param keyfilepass 私钥口令
     * @return 命令输出
     *
     */
    public static   String execShellCommand(String host,String userName,String pwd,int port,String keypath,String keyfilepass) {

        String mBackString = "";
        String ret = "";
        Log.i(TAG, "进入执行shell命令的方法...");
        JSch sshClient = null;
        Session sshSession = null;
        Channel mShellChannel = null;
        try {
            sshClient = new JSch();
            if(keypath!=null&&!"".equals(keypath)){
                if(keyfilepass!=null&&!"".equals(keyfilepass)){
                    sshClient.addIdentity(keypath,keyfilepass);
                }else{
                    sshClient.addIdentity(keypath);
                }
            }
            if(port <= 0){
                sshSession = sshClient.getSession(userName, host);
            }else{
                sshSession = sshClient.getSession(userName, host, port);
            }
            if(sshSession == null){
                throw new Exception("session is null");
            }
            sshSession.setPassword(pwd);
            sshSession.setConfig("StrictHostKeyChecking", "no");
            sshSession.connect(30000);
            mShellChannel = sshSession.openChannel("shell");
            mShellChannel.connect(1000);
            InputStream instream = mShellChannel.getInputStream();
            OutputStream  ostr = mShellChannel.getOutputStream();
            String  cmdShell = "chmod +x "+ "/bpi-data/vendor/vendorspeed/vendorspeed.sh"+" \n";
            Log.i(TAG, "进入执行shell命令1:" + cmdShell+"...");
            ostr.write(cmdShell.getBytes());
            ostr.flush();
            byte[] buffer = new byte[1024];
            int len = 0;
            int len_all = 0;
            ByteArrayOutputStream outAll = new ByteArrayOutputStream();

            while (true) {
                if(instream.available() >0){
                    len = instream.read(buffer, 0, buffer.length);
                    len_all = len_all+len;
                    if(len >=0){
                        outAll.write(buffer, 0, len);
                        ret = new String(buffer, 0, len);
                        Log.i(TAG, "while循环:"+ret);
                        continue;
                    }
                }
                if (mShellChannel.isClosed()){

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + mShellChannel.getExitStatus());
                    break;
                }

                if(instream.available() <= 0 && len_all >0){
                    Log.i(TAG, "instream已经没有东西了，并且读取的len不为0，len = "+ len_all);
                    break;
                }else{
                    try {
                        Thread.sleep(500);
                        Log.i(TAG, "len = "+ len_all +"---- 为0，继续去读！");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            String  newdata =  outAll.toString("iso8859-1");
            mBackString = newdata;

            Log.i(TAG, "NEW转换输出结果并打印出来:" + newdata);
            ostr.close();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sshSession != null) {
                sshSession.disconnect();
            }
            if (mShellChannel != null) {
                mShellChannel.disconnect();
            }
        }
        return mBackString;
    }

    /**
     * 通过SSH关闭远程设备
     * @param host ip地址
     * @param userName 用户名
     * @param pwd 密码
     * @param port 端口，不大于0时使用默认端口
     * @param keypath 私钥路径
     * @param keyfilepass 私钥口令
     *
     */
    public static   void shutdownRemote(String host,String userName,String pwd,int port,String keypath,String keyfilepass) throws Exception {

        String ret = "";
        Log.i(TAG, "进入执行shell命令的方法...");
        JSch sshClient = null;
        Session sshSession = null;
        Channel mShellChannel = null;

            sshClient = new JSch();
            if(keypath!=null&&!"".equals(keypath)){
                if(keyfilepass!=null&&!"".equals(keyfilepass)){
                    sshClient.addIdentity(keypath,keyfilepass);
                }else{
                    sshClient.addIdentity(keypath);
                }
            }
            if(port <= 0){
                sshSession = sshClient.getSession(userName, host);
            }else{
                sshSession = sshClient.getSession(userName, host, port);
            }
            if(sshSession == null){
                throw new Exception("session is null");
            }
            sshSession.setPassword(pwd);
            sshSession.setConfig("StrictHostKeyChecking", "no");
            sshSession.connect(30000);
            // The catch covers only opening the channel, sending the command and reading the
            // output.
            try {
            mShellChannel = sshSession.openChannel("shell");
            mShellChannel.connect(1000);
            InputStream instream = mShellChannel.getInputStream();
            OutputStream  ostr = mShellChannel.getOutputStream();
            String  cmdShell = "shutdown -h now \n";
            Log.i(TAG, "进入执行shell命令5:" + cmdShell+"...");
            ostr.write(cmdShell.getBytes());
            ostr.flush();
            byte[] buffer = new byte[1024];
            int len = 0;
            int len_all = 0;
            ByteArrayOutputStream outAll = new ByteArrayOutputStream();

            while (true) {
                if(instream.available() >0){
                    len = instream.read(buffer, 0, buffer.length);
                    len_all = len_all+len;
                    if(len >=0){
                        outAll.write(buffer, 0, len);
                        ret = new String(buffer, 0, len);
                        Log.i(TAG, "while循环:"+ret);
                        continue;
                    }
                }
                if (mShellChannel.isClosed()){

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + mShellChannel.getExitStatus());
                    break;
                }

                if(instream.available() <= 0 && len_all >0){
                    Log.i(TAG, "instream已经没有东西了，并且读取的len不为0，len = "+ len_all);
                    break;
                }else{
                    try {
                        Thread.sleep(500);
                        Log.i(TAG, "len = "+ len_all +"---- 为0，继续去读！");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            String  newdata =  outAll.toString("iso8859-1");

            Log.i(TAG, "NEW转换输出结果并打印出来:" + newdata);
            ostr.close();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // sshSession cannot be null here, because a null session or a failed connect throws
            // before this try is entered.
            sshSession.disconnect();
            if (mShellChannel != null) {
                mShellChannel.disconnect();
            }
        }
    }

    /**
     * 获取指定包的SharedPreferences中的某项值
     */
    public static String getStringFromPackage(Context context, String packageName, String key, String defaultValues) {

        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(
                    packageName,
                    Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        SharedPreferences preff = packageContext.getSharedPreferences(
                packageName,
                Context.MODE_WORLD_READABLE);
        String str = preff.getString(key, "");
        if (str == null || "".equals(str)) {
            return defaultValues;
        } else {
            return str;
        }

    }
    /**
     * Any units other than "KB/s" take the first branch, which divides bytes per second by 1048576
     * and multiplies by 8. For example, 1048576 gives 8.0. "KB/s" divides by 1024, so 2048 gives
     * 2.0. A null units value also takes the first branch.
     */
    public static float convertSpeed(String units, float speed) {
        // 除KB/s外都转换为Mbps
        if ("Mbps".equals(units)
                || !"KB/s".equals(units)) {
            return speed / 1024 / 1024 * 8;
        } else {
            return speed / 1024;
        }

    }
    /**
     * 判定一个json中是否存在某个key
     */
    public static boolean hasJsonKey(JSONObject targetJson, String request) {
        if (!targetJson.has(request)) {
            Logger.debug(TAG, "未找到key=" + request);
            return false;
        }
        return true;
    }
}

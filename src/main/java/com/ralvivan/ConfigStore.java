/*
 * Stores an AppConfig as JSON in two files, factory.cfg and user.cfg, inside one directory, and
 * works out which config is in effect. A single shared instance is made on first use through
 * getInstance or fromContext. The constructor normalizes the directory path, builds both File
 * handles, and makes sure the directory and both files exist, logging and stopping at the first
 * step that fails. getConfig reads the user file first, then the factory file, then falls back to
 * a default AppConfig. The write methods are synchronized and replace the whole file, while reads
 * take no lock.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.ProtocolUtils;

import java.io.File;
import java.io.IOException;

public class ConfigStore {

    private final File factoryFile;
    private final File userFile;
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static ConfigStore instance;

    private ConfigStore() {
        String factoryPath = OnuPaths.DATA_DIR + "factory.cfg";
        String userPath = OnuPaths.DATA_DIR + "user.cfg";
        factoryFile = new File(factoryPath);
        userFile = new File(userPath);

        if (!ensureDirectory(new File(OnuPaths.DATA_DIR))) {
            android.util.Log.e("cfgstore", "创建目录失败");
            return;
        }
        if (!ensureFile(factoryFile)) {
            android.util.Log.e("cfgstore", "创建出厂文件失败");
            return;
        }
        if (!ensureFile(userFile)) {
            android.util.Log.e("cfgstore", "创建用户文件失败");
        }
    }

    /**
     * Uses the app-specific external files directory, or the internal files directory when
     * getExternalFilesDir returns null. The chosen path only matters on the first call, because
     * getInstance keeps the first instance.
     */
    public static ConfigStore fromContext(Context context) {
        File dir = context.getExternalFilesDir(null);
        String path;
        if (dir != null) {
            path = dir.getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        return getInstance(path);
    }

    private AppConfig readUserConfig() {
        String json = FileIOUtils.readFile2String(userFile);
        // Empty content, such as a freshly created empty file, gives null so that getConfig falls
        // back to the factory config.
        if (TextUtils.isEmpty(json)) return null;
        return JsonUtils.fromJson(json, AppConfig.class);
    }

    public synchronized void writeUserConfig(AppConfig config) {
        FileIOUtils.writeFileFromString(userFile, JsonUtils.toJson(config));
    }

    private AppConfig readFactoryConfig() {
        String json = FileIOUtils.readFile2String(factoryFile);
        if (TextUtils.isEmpty(json)) return null;
        return JsonUtils.fromJson(json, AppConfig.class);
    }

    public synchronized void writeFactoryConfig(AppConfig config) {
        FileIOUtils.writeFileFromString(factoryFile, JsonUtils.toJson(config));
    }

    /**
     * Reads the files again on every call. The result is never null, because the last fallback is
     * a new AppConfig.
     */
    public AppConfig getConfig() {
        AppConfig appConfig = readUserConfig();
        if (appConfig == null) {
            appConfig = readFactoryConfig();
            if (appConfig == null) {
                appConfig = new AppConfig();
            }
        }
        return appConfig;
    }

    /**
     * The path is used only when no instance exists yet, so a later call with a different path
     * still gets the original directory.
     */
    public static ConfigStore getInstance(String path) {
        if (instance == null) {
            instance = new ConfigStore(path);
        }
        return instance;
    }

    private ConfigStore(String path) {
        path = ProtocolUtils.normalizePath(path);
        // Adds a trailing separator so the file names join correctly: "/data/app" becomes
        // "/data/app/", which gives "/data/app/factory.cfg".
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        String factoryPath = path + "factory.cfg";
        String userPath = path + "user.cfg";
        factoryFile = new File(factoryPath);
        userFile = new File(userPath);

        if (!ensureDirectory(new File(path))) {
            android.util.Log.e("cfgstore", "创建目录失败");
            return;
        }
        if (!ensureFile(factoryFile)) {
            android.util.Log.e("cfgstore", "创建出厂文件失败");
            return;
        }
        if (!ensureFile(userFile)) {
            android.util.Log.e("cfgstore", "创建用户文件失败");
        }
    }

    /**
     * Anything at the path that is not a directory is deleted and replaced with a directory. The
     * result only says whether something exists at the path afterwards.
     */
    private boolean ensureDirectory(File file) {
        if (file == null) return false;
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return file.exists();
    }

    /**
     * Anything at the path that is not a regular file is deleted before the file is created again.
     */
    private boolean ensureFile(File file) {
        if (file == null) return false;
        if (file.exists()) {
            if (!file.isFile()) {
                file.delete();
                return createFile(file);
            }
        } else {
            return createFile(file);
        }
        return file.exists();
    }

    /**
     * Creates the parent directory first when the path has one. An IOException is printed and
     * reported as false.
     */
    private boolean createFile(File file) {
        if (file == null) return false;
        String binPath = file.getParent();
        try {
            if (TextUtils.isEmpty(binPath)) {
                file.createNewFile();
            } else if (ensureDirectory(new File(binPath))) {
                file.createNewFile();
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return file.exists();
    }
}

/*
 * Keeps the ONU configuration SQLite database in an onu_sys directory outside the app's default
 * database location, with tables managed through ORMLite. The constructor picks the directory from
 * the platform check and device model, makes sure it exists as a directory, creates the file and
 * tables on first run, and on a compatible platform widens permissions with chmod. The overridden
 * database getters then open that path directly, while onCreate and onUpgrade build one table per
 * entity class.
 */
package com.ralvivan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;

import java.io.File;
import java.sql.SQLException;

public class OnuConfigDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final String TAG = OnuConfigDatabaseHelper.class.getName();
    private static final String DATABASE_NAME = "OnuConfig3.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Each entity here gets a table in onCreate and is dropped in onUpgrade; a new entity needs an
     * entry here to get a table.
     */
    private Class[] entityClasses = new Class[]{DeviceInfo.class, Tr069Config.class, ItmsAuthInfo.class,
            LoidAuthInfo.class, Wan.class, Wan.PPPoE.class, Wan.NetInfo.class,
            AreaCodeInfo.class};
    /**
     * Static, so every constructor call overwrites the paths for all instances; the most recently
     * built helper decides which file every instance opens and deletes.
     */
    private static String databasePath, journalPath;
    private String onuDirectory;

    private Context context;

    public OnuConfigDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (ApiInfo.isPlatformCompatible()) {
            switch (DeviceControl.getInstance().getModel()) {
                case ST307:
                case ST317:
                case ST306B:
                    onuDirectory = DeviceControl.path(File.separator + "data" + File.separator + "widevine" + File.separator + "onu_sys");
                    break;
                default:
                    onuDirectory = DeviceControl.path(File.separator + "data2" + File.separator + "onu_sys");
                    break;
            }

        } else {
            // Off the compatible platform the directory sits under the app's private files
            // directory.
            onuDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "onu_sys";

        }
        databasePath = onuDirectory + File.separator + DATABASE_NAME;
        journalPath = onuDirectory + File.separator + DATABASE_NAME + "-journal";
        this.context = context;
        try {
            File onuFile = new File(onuDirectory);
            if (onuFile.exists()) {
                if (!onuFile.isDirectory()) {
                    if (ApiInfo.isPlatformCompatible()) {
                        ShellCommand.exec2("rm -rf " + onuDirectory);
                    }// 有可能出现 创建啦 onu_sys 不是 文件夹的问题。
                    if (!onuFile.mkdirs()) {
                        throw new IllegalStateException("创建ONU存储文件夹失败");
                    }
                } else if (ApiInfo.isPlatformCompatible()) {
                    ShellCommand.exec2("chmod -R 777 " + onuDirectory);
                }
            } else {
                if (!onuFile.mkdirs()) {
                    throw new IllegalStateException("创建ONU存储文件夹失败");
                }
            }


            // Tables are created only when the file is new: openOrCreateDatabase makes the file,
            // the inherited one-argument onCreate runs the table creation on it, and the
            // connection is closed again.
            if (!new File(databasePath).exists()) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                onCreate(db);
                db.close();
            }

            if (ApiInfo.isPlatformCompatible()) {
                ShellCommand.exec2("chmod -R 777 " + onuDirectory);

                // The wildcard also covers the journal and any other file whose name starts with
                // the database name.
                ShellCommand.exec2("chmod -R 777 " + databasePath + "*");
            }
        } catch (Exception e) {
            // Failures in this block, including the mkdirs checks, are only logged, so the helper
            // is still constructed with its paths set.
            DebugLog.error(TAG, e);
        }
    }

    public void deleteDatabaseFiles() {
        if (context != null) {
            // Removes the same-named database in the app's default database directory, falling
            // back to deleteDatabase when that file is absent, then the database and journal in
            // the onu_sys directory.
            File dbCurrent = context.getDatabasePath(DATABASE_NAME);
            if (dbCurrent.exists()) {
                DebugLog.error("DB", "---delete SDCard DB---");
                dbCurrent.delete();
            } else {
                DebugLog.error("DB", "---delete App DB---");
                context.deleteDatabase(DATABASE_NAME);
            }

            File db = context.getDatabasePath(databasePath);
            if (db.exists()) {
                DebugLog.error("DB", "---delete SDCard DB 222---");
                db.delete();
            }

            File dbJ = context.getDatabasePath(journalPath);
            if (dbJ.exists()) {
                DebugLog.error("DB", "---delete SDCard DB 333---");
                dbJ.delete();
            }

        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Opens a new connection on every call without going through the superclass, so the
        // version check and onUpgrade never run from here, callers must close what they get, and
        // the file must already exist.
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        DebugLog.info(TAG, "onCreate");
        try {
            // Any SQLException stops table creation and is rethrown unchecked, leaving earlier
            // tables in place.
            for (Class element : entityClasses) {
                TableUtils.createTable(connectionSource, element);
            }
        } catch (SQLException e) {
            DebugLog.error(TAG, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade drops every entity table, ignoring errors, and recreates them empty, so
        // stored rows are not carried over.
        if (oldVersion < newVersion) {
            DebugLog.info(OnuConfigDatabaseHelper.class.getName(), "onUpgrade");
            try {
                for (Class element : entityClasses) {
                    TableUtils.dropTable(connectionSource, element, true);
                }
                onCreate(db, connectionSource);
            } catch (SQLException e) {
                DebugLog.error(TAG, e);
                throw new RuntimeException(e);
            }
        }
    }
}

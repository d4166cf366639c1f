/*
 * Stores one row per upgrade package in a local SQLite table keyed by the new version string, with
 * every UpdateLocalInfo field in its own column. All reads and writes hold one static lock and
 * open and close the database per call, so calls from any thread or DAO instance run one at a
 * time. insertOrUpdate replaces any row with the same new version, and reads rebuild
 * UpdateLocalInfo objects column by column.
 */
package com.aldemex.plugin.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.util.MCCUpdateConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级包信息表，以新版本号区分
 */
public class UpdateLocalDao {
    private static final String TABLE_NAME = "update_local_info";
    /**
     * Static, so it is shared by every instance, and all of their helpers open the same database
     * file.
     */
    private static final Object lock = new Object();
    private final SQLiteOpenHelper helper;

    public UpdateLocalDao(Context context) {
        // Schema version 1. onCreate runs only when the database file is first created, so a
        // changed table needs a higher version and onUpgrade code.
        helper = new SQLiteOpenHelper(context, "mcc_update.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (new_version TEXT PRIMARY KEY, pre_version TEXT,"
                        + " remote_path TEXT, local_path TEXT, widget_install_path TEXT, md5 TEXT, update_content TEXT,"
                        + " download_status INTEGER, is_install INTEGER, update_type INTEGER, install_type INTEGER,"
                        + " download_net_type INTEGER, pkg_type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public UpdateLocalInfo getUpdateModuleByNewVersion(String newVersion) {
        // String.valueOf turns a null version into the text "null", which matches only a row
        // stored with that text. The primary key allows at most one match.
        List<UpdateLocalInfo> list = query("new_version = ?", new String[]{String.valueOf(newVersion)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertOrUpdate(UpdateLocalInfo info) {
        ContentValues values = new ContentValues();
        values.put("new_version", info.getNewVersion());
        values.put("pre_version", info.getPreVersion());
        values.put("remote_path", info.getRemotePath());
        values.put("local_path", info.getLocalPath());
        values.put("widget_install_path", info.getWidgetInstallPath());
        values.put("md5", info.getMd5());
        values.put("update_content", info.getUpdateContent());
        values.put("download_status", info.getDownloadStatus());
        // Written as 1 or 0 and read back with == 1, so any other stored value reads as false.
        values.put("is_install", info.isInstall() ? 1 : 0);
        values.put("update_type", info.getUpdateType());
        values.put("install_type", info.getInstallType());
        values.put("download_net_type", info.getDownloadNetType());
        values.put("pkg_type", info.getPkgType());
        synchronized (lock) {
            try (SQLiteDatabase db = helper.getWritableDatabase()) {
                // CONFLICT_REPLACE removes the row with the same new_version and inserts this one,
                // so every column is overwritten, not merged.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public List<UpdateLocalInfo> queryAll() {
        return query(null, null);
    }

    /**
     * 已下载完成且未安装的升级包
     */
    public List<UpdateLocalInfo> queryInstallableInfo() {
        // The status is bound as a string; SQLite converts it to a number when comparing with the
        // INTEGER column.
        return query("download_status = ? AND is_install = 0",
                new String[]{String.valueOf(MCCUpdateConstant.FILE_STATUS_DOWNLOAD_OVER)});
    }

    public void deleteAll() {
        synchronized (lock) {
            try (SQLiteDatabase db = helper.getWritableDatabase()) {
                // A null where-clause removes every row; the table itself stays.
                db.delete(TABLE_NAME, null, null);
            }
        }
    }

    /**
     * A null selection returns every row. Rows come back in no defined order because no ORDER BY
     * is given.
     */
    private List<UpdateLocalInfo> query(String selection, String[] args) {
        List<UpdateLocalInfo> list = new ArrayList<>();
        synchronized (lock) {
            // Both the cursor and the database are closed before the lock is released; the
            // returned objects hold no reference to either.
            try (SQLiteDatabase db = helper.getWritableDatabase();
                 Cursor c = db.query(TABLE_NAME, null, selection, args, null, null, null)) {
                while (c.moveToNext()) {
                    UpdateLocalInfo info = new UpdateLocalInfo();
                    info.setNewVersion(c.getString(c.getColumnIndexOrThrow("new_version")));
                    info.setPreVersion(c.getString(c.getColumnIndexOrThrow("pre_version")));
                    info.setRemotePath(c.getString(c.getColumnIndexOrThrow("remote_path")));
                    info.setLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
                    info.setWidgetInstallPath(c.getString(c.getColumnIndexOrThrow("widget_install_path")));
                    info.setMd5(c.getString(c.getColumnIndexOrThrow("md5")));
                    info.setUpdateContent(c.getString(c.getColumnIndexOrThrow("update_content")));
                    info.setDownloadStatus(c.getInt(c.getColumnIndexOrThrow("download_status")));
                    info.setIsInstall(c.getInt(c.getColumnIndexOrThrow("is_install")) == 1);
                    info.setUpdateType(c.getInt(c.getColumnIndexOrThrow("update_type")));
                    info.setInstallType(c.getInt(c.getColumnIndexOrThrow("install_type")));
                    info.setDownloadNetType(c.getInt(c.getColumnIndexOrThrow("download_net_type")));
                    info.setPkgType(c.getInt(c.getColumnIndexOrThrow("pkg_type")));
                    list.add(info);
                }
            }
        }
        return list;
    }
}

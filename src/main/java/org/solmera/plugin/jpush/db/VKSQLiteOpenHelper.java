/*
 * Opens the wx_frame.db SQLite database at version 1 and, when the file is first created, builds
 * the MARKET push table from PushDao's schema.
 */
package org.solmera.plugin.jpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VKSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "wx_frame.db";

    private static final int DATABASE_VERSION_INIT = 1; // 数据库版本
    
    private static final int DATABASE_VERSION = DATABASE_VERSION_INIT; // 数据库版本
    
    /**
     * 构造方法，参数是上下文
     * 
     * @param context
     *            上下文
     */
    public VKSQLiteOpenHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
        // calls onUpgrade when this version number rises.
        super(context, DATABASE_NAME, null, DATABASE_VERSION_INIT);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建推送消息表
        db.execSQL(PushDao.createTableSQL());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

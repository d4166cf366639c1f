/*
 * SQLite access for stored push notifications in table MARKET, built on AbsDao's helper and lock.
 * A row is identified by the pair of action type and notification id: update and isExist both
 * match on that pair, so AbsDao.insertOrUpdate replaces a row with the same pair instead of adding
 * a second one. Reads map each cursor row to a PushModel through getEntity, and writes build their
 * values through getContentValues. Each method takes mDatabaseSync, opens the database and closes
 * it in finally, and createTableSQL supplies the schema VKSQLiteOpenHelper uses on creation.
 */
package org.solmera.plugin.jpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.solmera.plugin.jpush.push.PushModel;

public class PushDao extends AbsDao<PushModel> {

    private static final String TABLE_NAME = "MARKET";

    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_ACTION_TYPE = "TYPE";
    private static final String COLUMN_NAME_NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String COLUMN_NAME_CONTENT_TITLE = "CONTENT_TITLE";
    private static final String COLUMN_NAME_MSG_ID = "MSG_ID";
    private static final String COLUMN_NAME_EXTRA = "EXTRA";
    private static final String COLUMN_NAME_ALERT = "ALERT";
    private static final String COLUMN_NAME_ALERT_TYPE = "ALERT_TYPE";
    /**
     * The BLANK columns appear only in the schema; no method here reads or writes them.
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    /**
     * Two placeholders, bound in order to the action type and then the notification id, both
     * turned into strings with String.valueOf.
     */
    private final String DEFAULT_WHERE = COLUMN_NAME_ACTION_TYPE + " = ?"
            +" AND " + COLUMN_NAME_NOTIFICATION_ID + " = ?";

    public PushDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public long update(PushModel data) {
        // Java monitors are reentrant, so insertOrUpdate, which already holds mDatabaseSync, can
        // call isExist and then update; isExist closes the database in finally, so this method
        // reopens it.
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // Returns the number of rows changed, which is 0 when no row matches the pair.
                return db.update(TABLE_NAME, getContentValues(data), DEFAULT_WHERE,
                        new String[]{String.valueOf(data.getActionType()), String.valueOf(data.getNotificationId())});
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public boolean isExist(PushModel data) {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // Only the _id column is fetched, because the answer depends only on the row
                // count.
                cursor = db.query(TABLE_NAME,
                        new String[]{COLUMN_NAME_ID},
                        DEFAULT_WHERE,
                        new String[]{String.valueOf(data.getActionType()), String.valueOf(data.getNotificationId())},
                        null,
                        null,
                        null);
                return cursor.getCount() > 0;
            } finally {
                // The cursor is closed before the database, and both steps sit in finally so they
                // run even when the query throws.
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }

    @Override
    public List<PushModel> query(int actionType) {
        return null;
    }

    public List<PushModel> queryAllNotificationByActionType(int actionType) {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // Filters on action type alone; for example actionType 2 returns every
                // opened-notification row whatever its notification id.
                cursor = db.query(TABLE_NAME, null,
                        COLUMN_NAME_ACTION_TYPE + " = ?",
                        new String[]{String.valueOf(actionType)},
                        null,
                        null,
                        null);
                // The list is empty, not null, when nothing matches, and rows come in the order
                // SQLite returns them, since no ORDER BY is given.
                List<PushModel> infos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PushModel info = getEntity(cursor);
                    if (info != null) {
                        infos.add(info);
                    }
                }
                return infos;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }

    @Override
    public List<PushModel> queryAll() {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // With every selection argument null, all rows and all columns of the table are
                // read.
                cursor = db.query(TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                //    开辟存放数据的空间
                List<PushModel> infos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PushModel info = getEntity(cursor);
                    if (info != null) {
                        infos.add(info);
                    }
                }
                return infos;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }

    public void deleteAllNotificationByActionType(int actionType) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // Removes every row with that action type, the same set that
                // queryAllNotificationByActionType reads with this clause.
                db.delete(TABLE_NAME, COLUMN_NAME_ACTION_TYPE + " = ?",
                        new String[]{String.valueOf(actionType)});
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public PushModel getEntity(Cursor c) {
        // getColumnIndex looks columns up by name, so the cursor must include these columns, as
        // the full-row queries here do; the _id value is not copied.
        PushModel info = new PushModel();
        info.setActionType(c.getInt(c.getColumnIndex(COLUMN_NAME_ACTION_TYPE)));
        info.setNotificationId(c.getInt(c.getColumnIndex(COLUMN_NAME_NOTIFICATION_ID)));
        info.setContentTitle(c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT_TITLE)));
        info.setMsgId(c.getString(c.getColumnIndex(COLUMN_NAME_MSG_ID)));
        info.setExtra(c.getString(c.getColumnIndex(COLUMN_NAME_EXTRA)));
        info.setAlert(c.getString(c.getColumnIndex(COLUMN_NAME_ALERT)));
        info.setAlertType(c.getString(c.getColumnIndex(COLUMN_NAME_ALERT_TYPE)));
        return info;
    }

    @Override
    public ContentValues getContentValues(PushModel data) {
        ContentValues contentValues = new ContentValues();
        // _id is left out, so SQLite assigns it on insert, and update leaves it unchanged.
        contentValues.put(COLUMN_NAME_ACTION_TYPE, data.getActionType());
        contentValues.put(COLUMN_NAME_NOTIFICATION_ID, data.getNotificationId());
        contentValues.put(COLUMN_NAME_CONTENT_TITLE, data.getContentTitle());
        contentValues.put(COLUMN_NAME_MSG_ID, data.getMsgId());
        contentValues.put(COLUMN_NAME_EXTRA, data.getExtra());
        contentValues.put(COLUMN_NAME_ALERT, data.getAlert());
        contentValues.put(COLUMN_NAME_ALERT_TYPE, data.getAlertType());
        return contentValues;
    }

    /**
     * Builds CREATE TABLE IF NOT EXISTS with an autoincrement _id, integer action type and
     * notification id, and text columns for all the others.
     */
    public static String createTableSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME);
        sql.append(" (");
        sql.append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
                append(COLUMN_NAME_ACTION_TYPE).append(" INTEGER,").
                append(COLUMN_NAME_NOTIFICATION_ID).append(" INTEGER,").
                append(COLUMN_NAME_CONTENT_TITLE).append(" TEXT,").
                append(COLUMN_NAME_MSG_ID).append(" TEXT,").
                append(COLUMN_NAME_EXTRA).append(" TEXT,").
                append(COLUMN_NAME_ALERT).append(" TEXT,").
                append(COLUMN_NAME_ALERT_TYPE).append(" TEXT,").
                append(COLUMN_NAME_BLANK1).append(" TEXT,").
                append(COLUMN_NAME_BLANK2).append(" TEXT,").
                append(COLUMN_NAME_BLANK3).append(" TEXT,").
                append(COLUMN_NAME_BLANK4).append(" TEXT,").
                append(COLUMN_NAME_BLANK5).append(" TEXT");
        sql.append(");");
        return sql.toString();
    }
}

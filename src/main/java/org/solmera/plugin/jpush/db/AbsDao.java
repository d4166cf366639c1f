package org.solmera.plugin.jpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * APP 数据库操作类
 */
public abstract class AbsDao<T> {
	/**
	 * db is shared: every operation opens it, uses it and nulls it through closeDB(), all under
	 * mDatabaseSync.
	 */
	protected SQLiteDatabase db;
	protected VKSQLiteOpenHelper helper;
	protected final String tableName;
	protected final Object mDatabaseSync = new Object();

	/**
	 * 构造方法，参数是表名
	 * 
	 * @param context
	 *            上下文
	 * @param tableName
	 *            表名
	 */
	public AbsDao(Context context, String tableName) {
		helper = new VKSQLiteOpenHelper(context);
		this.tableName = tableName;
	}

    /**
	 * 插入操作，如果存在，就更新，否则就插入
	 * 
	 * @param data
	 *            插入的数据
	 */
	public long insertOrUpdate(T data) {
		// isExist() and update() take the same lock again; Java monitors are reentrant, so the
		// nesting does not block.
		synchronized (mDatabaseSync) {
			try {
				if (isExist(data))
					return update(data);
				else {
                    // Opened again because isExist() already closed db in its own finally block.
                    db = helper.getWritableDatabase();
					return db.insert(tableName, null, getContentValues(data)); 
				}
			} finally {
				// Runs after update or insert and on exceptions; db is null afterwards.
				closeDB();
			}
		}
	}

    /**
	 * 更新操作
	 * 
	 * @return 更新的条数
	 */
	public abstract long update(T data);

    /**
	 * 判断数据是否存在
	 * 
	 * @return 存在则返回true，不存在则返回false
	 */
	public abstract boolean isExist(T data);

    /**
	 * 查询数据
	 *
	 * @return 数据
	 */
	public abstract List<T> query(int flag);

	/**
	 * 查询所有数据
	 * 
	 * @return 数据
	 */
	public abstract List<T> queryAll();

	/**
	 * 从Cursor中获取数据
	 *
	 * @param c
	 *            游标
	 * @return 数据
	 */
	public abstract T getEntity(Cursor c);

	/**
	 * 获取ContentValues，对数据库进行插入和修改操作时要用到的一个参数
	 *
	 * @param data
	 *            数据
	 * @return ContentValues
	 */
	public abstract ContentValues getContentValues(T data);

    /**
	 * 将数据插入数据库中
	 * 
	 * @param list
	 *            插入的数据
	 */
	public void insertList(List<T> list) {
		synchronized (mDatabaseSync) {
			// Each item is written on its own, not in one transaction, so a failure leaves the
			// earlier items stored.
			for (int i = 0; i < list.size(); i++) {
				insertOrUpdate(list.get(i));
			}
		}
	}

	public void deleteAll() {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                db.delete(tableName, null, null);
            } finally {
                closeDB();
            }
        }
    }

    /**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Nulling db makes a second call a no-op.
		if (db != null) {
			db.close();
			db = null;
		}
	}
}

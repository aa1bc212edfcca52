package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's DbUtils (not served by any registry), over Android's SQLite.
 * Keeps the members the app calls: each entity class has its own table of rows
 * (id, json); the entity's long field "id" holds its row id; transient fields are not stored.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteOpenHelper helper;
	private final Gson gson = new Gson();
	private boolean allowTransaction;

	private DbUtils(Context context, String dbName, int version, final DbUpgradeListener listener) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
				}
			}
		};
	}

	public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
		return new DbUtils(context, dbName, version, listener);
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			SQLiteDatabase db = table(entity.getClass());
			Field idField = idField(entity.getClass());
			long id = idField.getLong(entity);
			ContentValues values = new ContentValues();
			values.put("json", gson.toJson(entity));
			if (allowTransaction) {
				db.beginTransaction();
			}
			try {
				if (id == 0 || db.update(tableName(entity.getClass()), values, "id=?", new String[] { "" + id }) == 0) {
					idField.setLong(entity, db.insertOrThrow(tableName(entity.getClass()), null, values));
				}
				if (allowTransaction) {
					db.setTransactionSuccessful();
				}
			} finally {
				if (allowTransaction) {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Unlike xUtils 2, whose delete returns at once when the entity's table does not exist, this
	 * stub first creates the table through table() and then deletes, which removes no row.
	 */
	public void delete(Object entity) throws DbException {
		try {
			table(entity.getClass()).delete(tableName(entity.getClass()), "id=?",
					new String[] { "" + idField(entity.getClass()).getLong(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * xUtils 2's findAll gives null when the entity's table does not exist yet; this stub creates
	 * the table instead and then gives an empty list.
	 */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		List<T> result = new ArrayList<T>();
		try {
			Cursor cursor = table(entityType).query(tableName(entityType), new String[] { "id", "json" },
					null, null, null, null, "id");
			try {
				while (cursor.moveToNext()) {
					T entity = gson.fromJson(cursor.getString(1), entityType);
					idField(entityType).setLong(entity, cursor.getLong(0));
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	private SQLiteDatabase table(Class<?> type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(type)
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
		return db;
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static Field idField(Class<?> type) throws NoSuchFieldException {
		Field field = type.getDeclaredField("id");
		field.setAccessible(true);
		return field;
	}
}

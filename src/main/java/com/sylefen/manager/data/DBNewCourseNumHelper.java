package com.sylefen.manager.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The new courses behind the "new course" badge, kept on the device until the feed is seen. */
public class DBNewCourseNumHelper extends SQLiteOpenHelper {
	private static final String TABLE = "newcourse";

	public DBNewCourseNumHelper(Context context) {
		super(context, "scho_newcourse.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, courseid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}

/*
 * SQLite store of tag titles in table "tag" of scho_tag.db. save inserts one row per call, findAll
 * returns every title in insertion order via the autoincrement id, and deleteAll empties the
 * table, so a caller replacing the tags calls deleteAll before saving the new ones.
 */
package com.sylefen.manager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The course tags that the server offers for search, kept on the device. */
public class DBTagHelper extends SQLiteOpenHelper {
	private static final String TABLE = "tag";

	public DBTagHelper(Context context) {
		super(context, "scho_tag.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * There is no unique constraint, so saving a title twice stores it twice and findAll returns
	 * both.
	 */
	public void save(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public List<String> findAll() {
		List<String> titles = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "title" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(0));
		}
		cursor.close();
		return titles;
	}
}

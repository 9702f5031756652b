/*
 * Keeps saved cameras, their alarm log and their pictures in one SQLite file, reached through the
 * single helper that getInstance creates. Each table is keyed in practice by the camera DID:
 * updates and deletes match on it, and the queries filter on it. The queries order by the
 * autoincrement id, so insertion order is the display order. Each method gets the database from
 * getWritableDatabase or getReadableDatabase on every call instead of holding a connection itself.
 */
package com.galtelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the saved cameras, the alarm log and the pictures taken in live view.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ipcamera.db";
	private static final int DATABASE_VERSION = 1;

	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CREATETIME = "createtime";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_TYPE = "type";

	private static final String TABLE_CAMERA = "cameralist";
	private static final String TABLE_ALARMLOG = "alarmlog";
	private static final String TABLE_PICTURE = "picvideo";

	/**
	 * Shared by every caller; tests reset it by reflection on this exact field name, so renaming
	 * it breaks AppState.
	 */
	private static DataBaseHelper instance = null;

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the singleton never
			// holds a short-lived activity.
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file does not exist yet. did is not null in every table, but
		// nothing makes it unique, so the same DID can be saved twice.
		db.execSQL("create table " + TABLE_CAMERA + " (id integer primary key autoincrement, "
				+ "name text, did text not null, user text, pwd text)");
		db.execSQL("create table " + TABLE_ALARMLOG + " (id integer primary key autoincrement, "
				+ "did text not null, content text, createtime text)");
		db.execSQL("create table " + TABLE_PICTURE + " (id integer primary key autoincrement, "
				+ "did text not null, filepath text, type text, createtime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long createCamera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		// Returns the new row id, or -1 when the insert fails, for example when did is null and
		// breaks the not-null rule.
		return getWritableDatabase().insert(TABLE_CAMERA, null, values);
	}

	public boolean updateCamera(String old_did, String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		// Matches on the old DID so the DID itself can be changed; every row saved under old_did
		// is rewritten, and the result is true when at least one matched.
		return getWritableDatabase().update(TABLE_CAMERA, values, KEY_DID + "=?", new String[] { old_did }) > 0;
	}

	public boolean deleteCamera(String did) {
		// Removes every cameralist row with this DID; alarm and picture rows for it stay. Returns
		// false when none existed.
		return getWritableDatabase().delete(TABLE_CAMERA, KEY_DID + "=?", new String[] { did }) > 0;
	}

	/** Saved cameras in the order they were added, with columns name, did, user and pwd. */
	public Cursor fetchAllCameras() {
		return getReadableDatabase().query(TABLE_CAMERA, new String[] { KEY_NAME, KEY_DID, KEY_USER, KEY_PWD },
				null, null, null, null, "id");
	}

	public long insertAlarmLogToDB(String did, String content, String createtime) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_CONTENT, content);
		values.put(KEY_CREATETIME, createtime);
		return getWritableDatabase().insert(TABLE_ALARMLOG, null, values);
	}

	/** The camera's alarms, newest first, with columns content and createtime. */
	public Cursor queryAllAlarmLog(String did) {
		return getReadableDatabase().query(TABLE_ALARMLOG, new String[] { KEY_CONTENT, KEY_CREATETIME },
				KEY_DID + "=?", new String[] { did }, null, null, "id desc");
	}

	public long createVideoOrPic(String did, String filepath, String type, String createtime) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filepath);
		values.put(KEY_TYPE, type);
		values.put(KEY_CREATETIME, createtime);
		return getWritableDatabase().insert(TABLE_PICTURE, null, values);
	}

	/** The camera's pictures, newest first, with columns filepath and createtime. */
	public Cursor queryAllPicture(String did) {
		// Only rows whose type is the literal "picture" come back, so rows stored with any other
		// type string never appear here.
		return getReadableDatabase().query(TABLE_PICTURE, new String[] { KEY_FILEPATH, KEY_CREATETIME },
				KEY_DID + "=? and " + KEY_TYPE + "=?", new String[] { did, "picture" }, null, null, "id desc");
	}

	public boolean deleteVideoOrPicture(String did, String filepath, String type) {
		// All three columns must match, so a row is deleted only under the same type it was saved
		// with.
		return getWritableDatabase().delete(TABLE_PICTURE, KEY_DID + "=? and " + KEY_FILEPATH + "=? and " + KEY_TYPE + "=?",
				new String[] { did, filepath, type }) > 0;
	}
}

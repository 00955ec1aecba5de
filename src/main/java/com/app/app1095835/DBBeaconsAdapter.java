/*
 * Keeps beacon definitions in one SQLite table. open must be called before any query or write,
 * because db stays null until then, and close when finished. Each row uses the caller's own id as
 * primary key: addBeacon inserts a new one, updateBeacon rewrites all other columns of an existing
 * one, and disableAllBeacons sets enabled to 0 on every row.
 */
package com.app.app1095835;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBBeaconsAdapter {
    private static final String DATABASE_NAME = "beacons.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "beacons";
    /**
     * getAllBeacons returns its cursor columns in this order, so column indexes follow this list.
     */
    private static final String[] COLUMNS = {"_id", "enabled", "uuid", "major", "minor", "longitude",
            "latitude", "message", "redirect_url", "distance", "timeout"};
    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // enabled is stored as 0 or 1 and distance as text; the coordinates are REAL and may
            // be null.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, enabled INTEGER, uuid TEXT, "
                    + "major INTEGER, minor INTEGER, longitude REAL, latitude REAL, message TEXT, "
                    + "redirect_url TEXT, distance TEXT, timeout INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored beacon and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public DBBeaconsAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DBBeaconsAdapter open() {
        // getWritableDatabase creates or upgrades the database file on its first call.
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public void disableAllBeacons() {
        ContentValues values = new ContentValues();
        values.put("enabled", 0);
        // With no where clause every row is changed.
        db.update(TABLE, values, null, null);
    }

    public Cursor getAllBeacons() {
        return db.query(TABLE, COLUMNS, null, null, null, null, null);
    }

    public long addBeacon(int id, boolean enabled, String uuid, int major, int minor, double longitude, double latitude, String message, String redirectUrl, String distance, int timeout) {
        ContentValues values = values(enabled, uuid, major, minor, longitude, latitude, message, redirectUrl, distance, timeout);
        values.put("_id", id);
        // insert returns the new row id, or -1 when it fails, e.g. for an id already present.
        return db.insert(TABLE, null, values);
    }

    public int updateBeacon(int id, boolean enabled, String uuid, int major, int minor, double longitude, double latitude, String message, String redirectUrl, String distance, int timeout) {
        ContentValues values = values(enabled, uuid, major, minor, longitude, latitude, message, redirectUrl, distance, timeout);
        // Returns the number of rows changed, so 0 means no row has that id.
        return db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(boolean enabled, String uuid, int major, int minor, double longitude, double latitude, String message, String redirectUrl, String distance, int timeout) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        values.put("uuid", uuid);
        values.put("major", major);
        values.put("minor", minor);
        putDouble(values, "longitude", longitude);
        putDouble(values, "latitude", latitude);
        values.put("message", message);
        values.put("redirect_url", redirectUrl);
        values.put("distance", distance);
        values.put("timeout", timeout);
        return values;
    }

    // SQLite cannot store NaN (optDouble's default), so a missing coordinate is stored as null.
    private static void putDouble(ContentValues values, String key, double value) {
        // Infinities are turned into null the same way.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
}

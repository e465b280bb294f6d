/*
 * Creates the SQLite database that stores locked package names. It holds a single locked_apps
 * table with an autoincrement _id and a pack_name column, and is seeded at creation with two
 * entries taken from AppLockApplication.SPECIAL_APPS. The database file is named after the table,
 * and the schema version stays at 1.
 */
package com.WeldeTec.WhatsAppLock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.WeldeTec.WhatsAppLock.AppLockApplication;

public class AppLockDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_LOCKED_APPS = "locked_apps";
    public static final String COLUMN_PACK_NAME = "pack_name";
    private static final String DB_NAME = TABLE_LOCKED_APPS + ".db";


    public AppLockDBHelper(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when the database file does not yet
        // exist.
        super(context, DB_NAME, null, 1);
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(TABLE_LOCKED_APPS);
        builder.append(" (_id integer primary key autoincrement,");
        builder.append(COLUMN_PACK_NAME);
        // SQLite does not enforce the varchar length, so longer package names are stored whole.
        builder.append(" varchar(30))");
        sqLiteDatabase.execSQL(builder.toString());
        try {
            sqLiteDatabase.beginTransaction();
            ContentValues settingsValues = new ContentValues();
            // Entries at index 0 and index 2 of SPECIAL_APPS are seeded; index 1 is not.
            settingsValues.put(COLUMN_PACK_NAME, AppLockApplication.SPECIAL_APPS[0]);
            ContentValues installerValues = new ContentValues();
            installerValues.put(COLUMN_PACK_NAME, AppLockApplication.SPECIAL_APPS[2]);
            sqLiteDatabase.insert(TABLE_LOCKED_APPS, null, settingsValues);
            sqLiteDatabase.insert(TABLE_LOCKED_APPS, null, installerValues);
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

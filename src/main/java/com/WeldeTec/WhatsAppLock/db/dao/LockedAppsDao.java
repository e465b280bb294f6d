/*
 * Reads and writes the set of locked package names in the locked_apps table through
 * AppLockDBHelper. Every method opens the database, runs its query or transaction and closes it
 * again, so calls need no setup order. add and delete notify observers of a fixed content URI
 * after writing. delete then also rewrites the locked_apps row of sqlite_sequence through
 * updateSeq.
 */
package com.WeldeTec.WhatsAppLock.db.dao;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.WeldeTec.WhatsAppLock.db.AppLockDBHelper;

import java.util.ArrayList;
import java.util.List;

public class LockedAppsDao {

    private AppLockDBHelper dbHelper;
    private Context mContext;
    /**
     * Observers registered on this URI are told of every add and delete call.
     */
    private static Uri mChangeUri;

    private static final int INSERT = 10;
    private static final int DELETE = 11;
    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mChangeUri = Uri.parse("content://com.aries.APPS.provider");
        matcher.addURI("com.aries.APPS.provider", "insert", INSERT);
        matcher.addURI("com.aries.APPS.provider", "delete", DELETE);
    }

    public LockedAppsDao(Context context) {
        dbHelper = new AppLockDBHelper(context);
        mContext = context;
    }

    public List<String> getPackName() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> packNames = new ArrayList<String>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select pack_name from locked_apps", null);
            while (cursor.moveToNext()) {
                String packName = cursor.getString(0);
                packNames.add(packName);
            }
            cursor.close();
            db.close();
        }
        return packNames;
    }

    public boolean find(String packName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean found = false;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select pack_name from locked_apps where pack_name=?",
                    new String[]{packName});
            // True as soon as one row matches; the default comparison is exact and case-sensitive.
            if (cursor.moveToNext()) {
                found = true;
            }
            cursor.close();
            db.close();
        }
        return found;
    }

    public void add(String... packNames) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                for (String name : packNames) {
                    // pack_name has no unique key and _id is not given, so REPLACE acts as a plain
                    // insert: adding the same name twice stores two rows.
                    db.execSQL("replace into locked_apps (pack_name) values (?)", new Object[]{name});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception skips setTransactionSuccessful, so endTransaction rolls back every
                // name of this call, not just the failing one.
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        // The notification is sent even when the database was not open or the transaction was
        // rolled back.
        mContext.getContentResolver().notifyChange(mChangeUri, null);
    }

    public void delete(String... packNames) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                for (String name : packNames) {
                        // Deletes every row with this name, including duplicates left by add.
                        db.execSQL("delete from locked_apps where pack_name=?",
                                new Object[]{name});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        mContext.getContentResolver().notifyChange(mChangeUri, null);
        updateSeq();
    }

    public void updateSeq() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int seq = 0;
        if (db.isOpen()) {
            Cursor c = db.rawQuery("select * from sqlite_sequence", null);
            c.moveToFirst();
            // seq becomes the number of rows in sqlite_sequence, which has one row per
            // AUTOINCREMENT table that has had an insert; with only locked_apps that count is 0 or
            // 1.
            seq = c.getCount();
            c.close();
            db.close();
        }

        db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("update sqlite_sequence set seq=? where name=?",
                    new String[]{Integer.toString(seq), "locked_apps"});
            db.close();
        }

    }
}

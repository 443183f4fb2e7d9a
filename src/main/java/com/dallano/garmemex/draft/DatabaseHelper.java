/*
 * One helper serves the whole process: getInstance builds it on first call, and the first open of
 * a readable or writable database runs onCreate, which creates the tables.
 */
package com.dallano.garmemex.draft;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the draft database and creates the three tables DraftDao reads and writes. One instance
 * is shared by the whole process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wzzn_garmemex_draft.db";
    /**
     * Version 1 with an empty onUpgrade: raising this number runs onUpgrade, which leaves the
     * existing tables unchanged, and onCreate does not run on an upgrade.
     */
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the shared helper
            // does not keep an Activity alive after it closes.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" turns each statement into a no-op for a table that is already there. The
        // autoincrement key is the only constraint, so the schema accepts duplicate rows for the
        // same myuid and photoid.
        db.execSQL("create table if not exists wzzn_garmemex_my_photocommnet_draft_table ("
                + "my_photocomment_id integer primary key autoincrement, myuid text, photoid text, commentcontent text)");
        db.execSQL("create table if not exists wzzn_garmemex_photocommnet_draft_table ("
                + "photocomment_id integer primary key autoincrement, myuid text, otheruid text, photoid text, commentcontent text)");
        db.execSQL("create table if not exists wzzn_garmemex_chat_draft_table ("
                + "chat_draft_id integer primary key autoincrement, myuid text, otheruid text, chat_draft_content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Creates the four magazine tables in onCreate, which SQLiteOpenHelper runs when the database file
 * is first opened.
 */
package com.tallalix.moodlockscreen.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The magazine database behind MagazineProvider, at schema version 1.
 */
class MagazineDatabase extends SQLiteOpenHelper {

    MagazineDatabase(Context context) {
        // The null factory gives default cursors. With version 1 and an empty onUpgrade, the
        // tables are only ever built by onCreate.
        super(context, "magazine.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match MagazineContract.picInfoColumns, which MagazineQuery reads
        // by name. mgznsize is TEXT, so sizes are stored as strings. AUTOINCREMENT keeps every new
        // _id above all earlier ones.
        db.execSQL("CREATE TABLE picInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,mgznpath TEXT,"
                + "mgznsize TEXT,mgznislike INTEGER DEFAULT 0,mgznwidth INTEGER DEFAULT 0,mgznheight INTEGER DEFAULT 0,"
                + "mgzntitle TEXT,mgzncpname TEXT,mgzncontenturi TEXT,mgzncontent TEXT,mgzndownload TEXT,"
                + "mgznpkgname TEXT,mgzncategory INTEGER DEFAULT 0,removed INTEGER DEFAULT 0,thumb_path TEXT);");
        // Each subscribe row carries a code and a version, which MagazineQuery joins into its
        // version string; selector 1 marks the rows it reads.
        db.execSQL("CREATE TABLE subscribe (_id INTEGER PRIMARY KEY AUTOINCREMENT,code INTEGER,name TEXT,"
                + "downloadurl TEXT,thumb_url TEXT,selector INTEGER DEFAULT 0,version INTEGER DEFAULT 0,"
                + "new_updated INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloadId INTEGER,url TEXT);");
        db.execSQL("CREATE TABLE zipInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,code INTEGER,name TEXT,codename TEXT,"
                + "previewurl TEXT,zipurl TEXT,zipsize TEXT,zipcount INTEGER,zipmd5 TEXT,brief TEXT,detail TEXT,"
                + "downloadcount TEXT,modifytime TEXT,version INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

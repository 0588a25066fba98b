/*
 * Opens the flights SQLite database and creates the FlightAlarm table from that class's own SQL on
 * first use. Any version change drops the table and builds it again, so stored alarms are lost on
 * upgrade.
 */
package com.evvozo.taoyuanairport.flights;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final public class FlightsDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "flights.db";

    public FlightsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FlightAlarm.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FlightsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // The table is dropped first so that onCreate can rebuild it from the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + FlightAlarm.getTableName());
        onCreate(db);
    }
}

/*
 * Opens billing.db, whose only table is the purchases table defined by Purchase. Upgrading to a
 * newer version drops that table and recreates it empty, so recorded purchases are lost.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class BillingDbHelper extends SQLiteOpenHelper {
    public BillingDbHelper(Context context) {
        // This is version 1. Raising the number triggers onUpgrade, which wipes the table.
        super(context, "billing.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Purchase.TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BillingDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion
                        + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + Purchase.TABLE_NAME);
        onCreate(db);
    }
}

/*
 * A purchase record that is read from service JSON through Gson and stored in the purchases table
 * of billing.db. The order id is the row key, so insertTo replaces any earlier row for the same
 * order. The query helpers return cursors whose columns follow TABLE_COLUMNS, which is the order
 * in which the Cursor constructor reads them.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

class Purchase {
    public static final String COL__ID = "_id";
    public static final String COL_PRODUCT_ID = "productId";
    public static final String COL_STATE = "state";
    public static final String COL_PURCHASE_TIME = "purchaseTime";
    public static final String COL_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String TABLE_CREATE = "CREATE TABLE purchases(_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, purchaseTime TEXT, developerPayload INTEGER)";
    static final String TABLE_NAME = "purchases";
    /**
     * The order here sets the indexes the Cursor constructor reads: 0 is the id, 1 the product, 2
     * the state, 3 the time and 4 the payload.
     */
    private static final String[] TABLE_COLUMNS = new String[] {
            COL__ID, COL_PRODUCT_ID, COL_STATE, COL_PURCHASE_TIME, COL_DEVELOPER_PAYLOAD};
    private static Gson gson = new Gson();

    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String orderId;

    public static Purchase fromJson(String purchaseData) {
        return gson.fromJson(purchaseData, Purchase.class);
    }

    public static Cursor query(SQLiteDatabase db) {
        return db.query(TABLE_NAME, TABLE_COLUMNS, null, null, null, null,
                null);
    }

    /**
     * Expects a cursor already positioned on a row returned by one of the query methods. The _id
     * column is read back as orderId.
     */
    public Purchase(Cursor cursor) {
        int i = 0;
        this.orderId = cursor.getString(i++);
        this.productId = cursor.getString(i++);
        this.purchaseState = cursor.getInt(i++);
        this.purchaseTime = cursor.getLong(i++);
        this.developerPayload = cursor.getString(i);
    }

    public void insertTo(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL__ID, this.orderId);
        values.put(COL_PRODUCT_ID, this.productId);
        values.put(COL_STATE, this.purchaseState);
        values.put(COL_PURCHASE_TIME, this.purchaseTime);
        values.put(COL_DEVELOPER_PAYLOAD, this.developerPayload);

        // replace deletes any row with the same _id before inserting, so saving one order twice
        // leaves a single row.
        db.replace(TABLE_NAME, null, values);
    }

    public static Cursor query(SQLiteDatabase db, String productId) {
        return db.query(TABLE_NAME, TABLE_COLUMNS, COL_PRODUCT_ID + " = ?", new String[] { productId }, null, null,
                null);
    }

    public static Cursor query(SQLiteDatabase db, String productId, PurchaseState state) {
        // States are matched by enum ordinal, for example PURCHASED as "0" and REFUNDED as "2".
        // Reordering PurchaseState would therefore change what stored values mean.
        return db.query(TABLE_NAME, TABLE_COLUMNS,
                COL_PRODUCT_ID + " = ? AND " + COL_STATE + " = ?",
                new String[] { productId, String.valueOf(state.ordinal()) },
                null, null, null);
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELLED,
        REFUNDED,
        EXPIRED,
    }
}

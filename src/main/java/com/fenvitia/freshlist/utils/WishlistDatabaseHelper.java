/*
 * SQLiteOpenHelper for a one-table wishlist database keyed by product id. addItemIfNotExists looks
 * for the id and inserts a row only when it is absent. getWishList reads every row back as a
 * Product, sorted by product id. Any schema upgrade drops the table, so saved entries are lost
 * whenever DATABASE_VERSION rises.
 */
package com.fenvitia.freshlist.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.Product;

/**
 * The wishlist, kept on the device in a SQLite table: one row per product.
 */
public class WishlistDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wishlist.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, which discards
     * every row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WISHLIST = "wishlist";
    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_ITEM_NAME = "item_name";
    private static final String COLUMN_ITEM_IMAGE = "item_image";
    private static final String COLUMN_LABEL_RATE = "label_rate";
    private static final String COLUMN_OLD_PRICE = "old_price";
    private static final String COLUMN_NEW_PRICE = "new_price";
    private static final String COLUMN_STOCK_STATUS = "stock_status";

    public WishlistDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes product_id unique and an alias of SQLite's rowid.
        db.execSQL("CREATE TABLE " + TABLE_WISHLIST + " ("
                + COLUMN_PRODUCT_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_ITEM_NAME + " TEXT, "
                + COLUMN_ITEM_IMAGE + " TEXT, "
                + COLUMN_LABEL_RATE + " TEXT, "
                + COLUMN_OLD_PRICE + " INTEGER, "
                + COLUMN_NEW_PRICE + " INTEGER, "
                + COLUMN_STOCK_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for every version step alike; nothing is migrated, the table is simply recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISHLIST);
        onCreate(db);
    }

    /**
     * Adds the product unless it is already in the wishlist; returns false when it was there.
     */
    public boolean addItemIfNotExists(int productId, String name, String image, String rateType,
                                      int oldPrice, int newPrice, String stockState) {
        // The first open for writing creates the database file and runs onCreate.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_WISHLIST, new String[]{COLUMN_PRODUCT_ID},
                COLUMN_PRODUCT_ID + " = ?", new String[]{String.valueOf(productId)},
                null, null, null);
        try {
            // Any matching row means the product is already listed. The existing row is left as it
            // is, so a changed price or stock state is not saved.
            if (cursor.moveToFirst()) {
                return false;
            }
        } finally {
            // The finally closes the cursor on both the early return and the fall-through to the
            // insert.
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_PRODUCT_ID, productId);
        values.put(COLUMN_ITEM_NAME, name);
        values.put(COLUMN_ITEM_IMAGE, image);
        values.put(COLUMN_LABEL_RATE, rateType);
        values.put(COLUMN_OLD_PRICE, oldPrice);
        values.put(COLUMN_NEW_PRICE, newPrice);
        values.put(COLUMN_STOCK_STATUS, stockState);
        // insert returns the new rowid, or -1 on failure. So true means a row was added, and false
        // means the product was already there or the insert failed.
        return db.insert(TABLE_WISHLIST, null, values) != -1;
    }

    public List<Product> getWishList() {
        List<Product> products = new ArrayList<Product>();
        // Because product_id is the rowid alias, ordering by rowid lists products by ascending id,
        // not by when they were added.
        Cursor cursor = getReadableDatabase().query(TABLE_WISHLIST,
                new String[]{COLUMN_PRODUCT_ID, COLUMN_ITEM_NAME, COLUMN_ITEM_IMAGE, COLUMN_LABEL_RATE,
                        COLUMN_OLD_PRICE, COLUMN_NEW_PRICE, COLUMN_STOCK_STATUS},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above, which matches the Product
                // constructor's parameter order.
                products.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6)));
            }
        } finally {
            cursor.close();
        }
        return products;
    }
}

/*
 * Stores visited and favourite places in one SQLite table and reads them back as MyLocation
 * objects. A single fav column splits the rows. addLocation writes either kind, getAllFavs returns
 * rows with fav "1", and getAllDrives returns rows with fav "0". Both readers rebuild each object
 * from column positions, so the column order in onCreate must not change.
 */
package com.soltemex.streetview

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version 1. Raising it runs onUpgrade, which erases every stored row.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, "StreetView.db", null, 1) {

    private var TABLE_NAME = "locations"

    private var KEY_NAME = "name"
    private var KEY_LAT = "lat"
    private var KEY_LONG = "long"
    private var KEY_IMAGE = "image"
    private var KEY_FAV = "fav"

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {

        // Every column is TEXT and there is no key or unique constraint, so adding the same place
        // twice stores two rows that both come back from the readers.
        val CREATE_LOCATIONS_TABLE = "CREATE TABLE $TABLE_NAME" +
                " ( $KEY_NAME TEXT, " +
                "$KEY_LAT TEXT, " +
                "$KEY_LONG TEXT, " +
                "$KEY_IMAGE TEXT, " +
                "$KEY_FAV TEXT)"


        sqLiteDatabase.execSQL(CREATE_LOCATIONS_TABLE)
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drops the table and recreates it empty, with no data migration.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(sqLiteDatabase)
    }

    fun addLocation(myLocation: MyLocation) {

        val database = this.writableDatabase

        val values = ContentValues()
        values.put(KEY_NAME, myLocation.name)
        values.put(KEY_LAT, myLocation.lat)
        values.put(KEY_LONG, myLocation.long)
        values.put(KEY_IMAGE, myLocation.image)
        // The Boolean is bound as 1 or 0, and the TEXT column keeps it as "1" or "0", the values
        // the two queries below match. The image column may hold null.
        values.put(KEY_FAV, myLocation.isFav)

        try {
            // insertOrThrow raises on failure. The catch only prints the trace, so callers are
            // never told that a save failed.
            database.insertOrThrow(TABLE_NAME, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getAllFavs(): List<MyLocation> {

        val database = this.readableDatabase

        // Passing null for columns returns all of them in creation order, so indexes 0–3 below are
        // name, lat, long and image.
        val cursor: Cursor =
            database.query(TABLE_NAME, null, "$KEY_FAV = ?", arrayOf("1"), null, null, null)

        val list: ArrayList<MyLocation> = arrayListOf()

        // An empty result makes moveToFirst false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                val name = cursor.getString(0)
                val lat = cursor.getString(1)
                val long = cursor.getString(2)
                val image = cursor.getString(3)
                val location = MyLocation(name, lat, long)
                location.image = image
                location.isFav = true
                list.add(location)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Same as getAllFavs, but selects rows whose fav is "0" and marks each result as not a
     * favourite.
     */
    fun getAllDrives(): List<MyLocation> {

        val database = this.readableDatabase

        val cursor: Cursor =
            database.query(TABLE_NAME, null, "$KEY_FAV = ?", arrayOf("0"), null, null, null)

        val list: ArrayList<MyLocation> = arrayListOf()

        if (cursor.moveToFirst()) {
            do {
                val name = cursor.getString(0)
                val lat = cursor.getString(1)
                val long = cursor.getString(2)
                val image = cursor.getString(3)
                val location = MyLocation(name, lat, long)
                location.image = image
                location.isFav = false
                list.add(location)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }
}

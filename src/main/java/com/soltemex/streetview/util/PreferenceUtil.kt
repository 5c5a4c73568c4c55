/*
 * Stores and reads small app state in one private shared-preferences file: a counter that gates a
 * rate-app dialog, the user's own coordinates, and a separately saved named location. Coordinates
 * are kept as strings exactly as passed in, with no parsing or validation. Every write goes
 * through apply, so it is queued to disk asynchronously, while reads in the same process see the
 * new values at once. The getters for the user's own coordinates return null when nothing was
 * saved, whereas the named-location getters turn a missing or empty value into an empty string.
 */
package com.soltemex.streetview.util

import android.content.Context

class PreferenceUtil {
    companion object {

        private const val NAME = "login"
        private const val MY_LONGITUDE = "m_long"
        private const val MY_LATITUDE = "m_lat"
        private const val LOCATION_NAME = "name"
        private const val LONGITUDE = "long"
        private const val LATITUDE = "lat"
        /**
         * Holds a three-state counter: 0 means not yet counted, a positive value means the dialog
         * may be shown, and -1 means it was turned off.
         */
        private const val IS_SECOND_OPEN = "is_second_open_int"

        /**
         * Rate App Dialog
         * */
        fun isRateAppDialogEnabled(context: Context): Boolean {
            // On a fresh install the first call reads 0, stores 1 and returns false; the next call
            // reads 1 and returns true, and later calls keep returning true without writing until
            // disableRateAppDialog stores -1, after which every call returns false and writes
            // nothing.
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            val time = preferences.getInt(IS_SECOND_OPEN, 0)
            if (time > 0)
                return true
            else if (time != -1) {
                val editor = preferences.edit()
                editor.putInt(IS_SECOND_OPEN, time + 1)
                editor.apply()
            }
            return false
        }

        /**
         * Storing -1 makes isRateAppDialogEnabled skip both its true branch and its increment.
         */
        fun disableRateAppDialog(context: Context) {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            val editor = preferences.edit()
            editor.putInt(IS_SECOND_OPEN, -1)
            editor.apply()
        }

        /**
         * Save Location
         * */
        fun saveLocation(context: Context, locationName: String, latitude: String, longitude: String) {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            val editor = preferences.edit()
            editor.putString(LOCATION_NAME, locationName)
            editor.putString(LATITUDE, latitude)
            editor.putString(LONGITUDE, longitude)
            editor.apply()
        }

        /**
         * Save My Location
         * */
        fun saveMyLocation(context: Context, latitude: String, longitude: String) {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            val editor = preferences.edit()
            editor.putString(MY_LATITUDE, latitude)
            editor.putString(MY_LONGITUDE, longitude)
            editor.apply()
        }

        fun getMyLat(context: Context): String? {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            // The null default lets a caller tell an unset value from a saved one.
            return preferences.getString(MY_LATITUDE, null)
        }

        fun getMyLong(context: Context): String? {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            return preferences.getString(MY_LONGITUDE, null)
        }

        fun getLocationName(context: Context): String {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val name = preferences.getString(LOCATION_NAME, null)

            // A missing key and a stored empty string both come back as an empty string, so
            // callers cannot tell them apart.
            if (name.isNullOrEmpty()) return ""
            return name
        }

        /**
         * Applies the same empty-string fallback as getLocationName, to the latitude saved by
         * saveLocation.
         */
        fun getLocationLat(context: Context): String {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

            val latitude = preferences.getString(LATITUDE, null)
            if (latitude.isNullOrEmpty()) return ""
            return latitude
        }

        fun getLocationLong(context: Context): String {
            val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val longitude = preferences.getString(LONGITUDE, null)

            if (longitude.isNullOrEmpty()) return ""
            return longitude
        }
    }
}

/*
 * Holds the extra keys shared by a caller and PlacePickerActivity, plus a fluent builder that
 * fills an Intent with them. Each setter stores one value and returns the builder, so calls chain
 * in any order. build ends the chain by pointing the same Intent at PlacePickerActivity. Values
 * that are never set fall back to the activity's defaults, and the picked place comes back under
 * ADDRESS_INTENT.
 */
package com.soltemex.streetview.util.placePicker

import android.app.Activity
import android.content.Intent

import com.soltemex.streetview.util.placePicker.constants.TypeOfMap
import com.soltemex.streetview.util.placePicker.ui.PlacePickerActivity

class PlacePicker {

    companion object {
        const val LATITUDE = "LATITUDE"
        const val LONGITUDE = "LONGITUDE"
        const val SHOW_LAT_LONG = "SHOW_LAT_LONG"
        const val ZOOM = "ZOOM"
        const val ADDRESS_REQUIRED = "ADDRESS_REQUIRED"
        const val HIDE_MARKER_SHADOW = "HIDE_MARKER_SHADOW"
        const val MARKER_COLOR = "MARKER_COLOR"
        const val FAB_COLOR = "FAB_COLOR"
        const val PRIMARY_TEXT_COLOR = "PRIMARY_TEXT_COLOR"
        const val SECONDARY_TEXT_COLOR = "SECONDARY_TEXT_COLOR"
        const val MAP_TYPE = "MAP_TYPE"
        const val ONLY_COORDINATES = "ONLY_COORDINATES"
        const val ADDRESS_INTENT = "ADDRESS_INTENT"
    }

    /**
     * Collects the picker's settings as extras of the Intent that build returns.
     */
    class IntentBuilder {

        /**
         * One Intent per builder. build returns this same instance, so setters called after build
         * still change it.
         */
        private val intent = Intent()

        fun setLatLong(latitude: Double, longitude: Double) = apply {
            intent.putExtra(LATITUDE, latitude)
            intent.putExtra(LONGITUDE, longitude)
        }

        fun showLatLong(show: Boolean) = apply { intent.putExtra(SHOW_LAT_LONG, show) }

        fun setMapZoom(zoom: Float) = apply { intent.putExtra(ZOOM, zoom) }

        fun setAddressRequired(required: Boolean) = apply { intent.putExtra(ADDRESS_REQUIRED, required) }

        fun hideMarkerShadow(hide: Boolean) = apply { intent.putExtra(HIDE_MARKER_SHADOW, hide) }

        /**
         * The colour setters store colour resource ids, not ARGB values: the activity resolves
         * them with ContextCompat.getColor.
         */
        fun setMarkerImageImageColor(color: Int) = apply { intent.putExtra(MARKER_COLOR, color) }

        fun setFabColor(color: Int) = apply { intent.putExtra(FAB_COLOR, color) }

        fun setPrimaryTextColor(color: Int) = apply { intent.putExtra(PRIMARY_TEXT_COLOR, color) }

        fun setSecondaryTextColor(color: Int) = apply { intent.putExtra(SECONDARY_TEXT_COLOR, color) }

        /**
         * Only the Int value is stored; the activity reads it back with getIntExtra and passes it
         * to GoogleMapOptions.mapType.
         */
        fun setMapType(mapType: TypeOfMap) = apply { intent.putExtra(MAP_TYPE, mapType.value) }

        fun onlyCoordinates(only: Boolean) = apply { intent.putExtra(ONLY_COORDINATES, only) }

        fun build(activity: Activity): Intent = intent.setClass(activity, PlacePickerActivity::class.java)
    }
}

package com.soltemex.streetview.util.placePicker.constants

import com.google.android.gms.maps.GoogleMap

/**
 * Map types the place picker can show, with the GoogleMap type each stands for.
 */
enum class TypeOfMap(val value: Int) {
    /**
     * The only type offered, and the picker's default as well.
     */
    NORMAL(GoogleMap.MAP_TYPE_NORMAL)
}

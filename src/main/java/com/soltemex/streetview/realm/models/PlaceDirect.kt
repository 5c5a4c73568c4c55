package com.soltemex.streetview.realm.models

/**
 * A tile of the main screen's direct list; held in memory only.
 */
class PlaceDirect {
    var title: String? = null
    var icon: Int? = null
    /**
     * lat and long stay null until set, and nothing here checks their range.
     */
    var lat: Double? = null
    var long: Double? = null
}

/*
 * Saved place whose coordinates are kept as strings, with an optional image and a favourite flag.
 */
package com.soltemex.streetview

class MyLocation(val name: String, val lat: String, val long: String) {
    var image: String? = null
    var isFav: Boolean = false
}

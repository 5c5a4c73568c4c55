/*
 * Shows a map page from the app's assets in a WebView and feeds it coordinates, zoom and map type
 * through a JavaScript bridge. onCreate reads the coordinates from preferences: the device's own
 * position when the intent carries current=true, otherwise the saved location. The page then pulls
 * every value through getters on the bridge, and its two callbacks do nothing.
 */
package com.soltemex.streetview.ui

import android.content.Context
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.soltemex.streetview.R
import com.soltemex.streetview.util.PreferenceUtil

class CoverageMapActivity : AppCompatActivity() {

    internal var z = 14
    internal var lon: Double = 0.0
    internal var lat: Double = 0.0
    internal var fullcheck: Boolean = false
    internal var zoomcheck: Boolean = false
    private val items = arrayOf("satellite", "terrain", "roadmap")
    /**
     * Starts as roadmap, the last entry of items.
     */
    internal var mapt = items[2]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        if (intent.hasExtra("current") && intent.getBooleanExtra("current",false)) {
            // A missing or non-numeric preference string keeps the 0.0 default for that
            // coordinate.
            lon = PreferenceUtil.getMyLong(this)?.toDoubleOrNull() ?: lon
            lat = PreferenceUtil.getMyLat(this)?.toDoubleOrNull() ?: lat
        } else {
            lon = PreferenceUtil.getLocationLong(this).toDoubleOrNull() ?: lon
            lat = PreferenceUtil.getLocationLat(this).toDoubleOrNull() ?: lat
        }

        fullcheck = false
        zoomcheck = false
        val webSettings = findViewById<WebView>(R.id.web).settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).loadUrl("file:///android_asset/mapjs.html")
        // Page scripts reach the bridge under the global name app.
        findViewById<WebView>(R.id.web).addJavascriptInterface(WebViewJavaScriptInterface(this), "app")
    }

    /**
     * Each getter reads the activity's field when the page calls it, so a change to a field is
     * visible on the page's next read.
     */
    internal inner class WebViewJavaScriptInterface(private val context: Context) {

        @get:JavascriptInterface
        val zoom: Int
            get() = z

        @get:JavascriptInterface
        val longitudeMethod: Double
            get() = lon

        @get:JavascriptInterface
        val latitudeMethod: Double
            get() = lat

        @get:JavascriptInterface
        val fullCheck: Boolean
            get() = fullcheck

        @get:JavascriptInterface
        val mapType: String
            get() = mapt

        @get:JavascriptInterface
        val zoomCheck: Boolean
            get() = zoomcheck

        /**
         * Constant 3, unlike the other getters, which mirror activity fields.
         */
        @get:JavascriptInterface
        val pegmanPos: Int
            get() = 3

        // Called from the map page; the message is ignored.
        @JavascriptInterface
        fun makeToast(message: String, location: String) {
        }

        // Called from the map page; the location is ignored.
        @JavascriptInterface
        fun makeLoc(message: String) {
        }
    }
}

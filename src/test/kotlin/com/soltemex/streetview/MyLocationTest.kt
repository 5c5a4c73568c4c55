/*
 * Robolectric tests of the my-location flow started from the first extra tile. With permission
 * granted and a cached GPS fix, the flow opens a share chooser and the coverage map centres on
 * that fix. A denied permission saves nothing, and a broadcast with no active network shows the
 * connection toast.
 */
package com.soltemex.streetview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView

import com.soltemex.streetview.ui.CoverageMapActivity
import com.soltemex.streetview.util.PreferenceUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyLocationTest {

    @Test
    fun sharedLocationIsSavedAndCentresTheCoverageMap() {
        val main = launchMain()
        // The permission is granted before the tap, so no permission request is made.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.6586
            longitude = 139.7454
        }
        // fetchLocation reads the cached fix first, so onLocationChanged runs without waiting for
        // an update.
        shadowOf(main.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        tile(main, R.id.extraRecycler, 0).performClick()

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent under EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://maps.google.com/?q=35.6586,139.7454", share.getStringExtra(Intent.EXTRA_TEXT))

        main.openPanoramaMap(main.findViewById(R.id.find3d))
        // current is true here, so the coverage map uses the saved device location rather than a
        // searched place.
        assertEquals(true, shadowOf(main).peekNextStartedActivity().getBooleanExtra("current", false))
        val map = next(main, CoverageMapActivity::class.java)
        val app = shadowOf(map.findViewById<WebView>(R.id.web)).getJavascriptInterface("app")
                as CoverageMapActivity.WebViewJavaScriptInterface
        assertEquals(listOf(35.6586, 139.7454), listOf(app.latitudeMethod, app.longitudeMethod))
    }

    @Test
    fun deniedPermissionSavesNothing() {
        val main = launchMain()
        tile(main, R.id.extraRecycler, 0).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // The denial is delivered by calling the result method directly with the recorded request
        // code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast())
        // Nothing was saved, so the stored latitude is still null.
        assertNull(PreferenceUtil.getMyLat(main))
    }

    @Test
    fun lostConnectionIsTold() {
        val main = launchMain()
        // Leaves the device with no active network before the connectivity broadcast is sent.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling the looper delivers the broadcast to the receiver registered in onResume.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
    }
}

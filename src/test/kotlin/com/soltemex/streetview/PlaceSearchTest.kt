/*
 * Drives the place search screen against a local MapsWebStub, which each test starts afresh and
 * stops afterwards, with NetworkUtil.mapsBaseUrl pointed at it before any screen opens. Picking
 * suggestions fills the main screen's direction fields or its 3D finder. The tests check the
 * directions intent, the saved coordinates, the two-character search threshold and the failure
 * toast.
 */
package com.soltemex.streetview

import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.soltemex.streetview.ui.CoverageMapActivity
import com.soltemex.streetview.ui.LocationActivity
import com.soltemex.streetview.util.NetworkUtil
import com.soltemex.streetview.util.PreferenceUtil

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.MapsWebStub

@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest {

    private lateinit var stub: MapsWebStub

    @Before
    fun startStub() {
        stub = MapsWebStub()
        // Set before launchMain in each test so every autocomplete and details request reaches the
        // stub.
        NetworkUtil.mapsBaseUrl = stub.baseUrl
    }

    @After
    fun stopStub() = stub.stop()

    @Test
    fun directionsOpenForTwoSearchedPlacesInTheChosenMode() {
        val main = launchMain()
        // Choosing walking here is what puts travelmode=walking into the directions URL.
        main.findViewById<TextView>(R.id.walk).performClick()
        main.findViewById<EditText>(R.id.source).performClick()
        forResult(main, LocationActivity::class.java) { pick(it, "eiffel") }
        main.findViewById<EditText>(R.id.dest).performClick()
        forResult(main, LocationActivity::class.java) { pick(it, "times sq") }
        assertEquals("Times Square, New York, USA", main.findViewById<EditText>(R.id.dest).text.toString())

        // Once both ends are filled, the main screen asks for confirmation in an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Show direction?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The place names travel form-encoded: spaces become + and commas become %2C.
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&origin=Eiffel+Tower%2C+Paris%2C+France" +
                    "&destination=Times+Square%2C+New+York%2C+USA&travelmode=walking",
            view.dataString)
    }

    @Test
    fun find3dShowsThePickedPlaceOnTheCoverageMap() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.find3d).performClick()
        forResult(main, LocationActivity::class.java) { pick(it, "big ben") }
        assertEquals("Big Ben, London, UK", main.findViewById<TextView>(R.id.find3d).text.toString())
        // The coordinates from the details reply are stored as strings exactly as the stub sent
        // them.
        assertEquals("51.5007292", PreferenceUtil.getLocationLat(main))
        assertEquals("-0.1246254", PreferenceUtil.getLocationLong(main))
        // next fails unless the coverage map screen was the activity started.
        next(main, CoverageMapActivity::class.java)
    }

    @Test
    fun searchAsksFromTwoCharactersAndReportsFailures() {
        val search = next(launchMain().apply { findViewById<TextView>(R.id.find3d).performClick() }, LocationActivity::class.java)
        search.findViewById<EditText>(R.id.search).setText("e")
        // One character must not reach the stub, and the pause gives any such request time to
        // arrive before the check.
        Thread.sleep(200)
        assertTrue(stub.requests.isEmpty())

        val list = type(search, "ei")
        // single also proves that the earlier "e" sent nothing and "ei" sent exactly one request.
        assertTrue(stub.requests.single().contains("input=ei&types=geocode"))
        // With the server stopped, the details request for the picked suggestion cannot succeed.
        stub.stop()
        list.performItemClick(null, 0, 0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertFalse(search.isFinishing)
        // Nothing is saved when details fail, so the stored location name stays empty.
        assertEquals("", PreferenceUtil.getLocationName(search))
    }
}

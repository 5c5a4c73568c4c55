/*
 * Checks the place picker opened from the main screen's first tile, using a mocked map and a
 * mocked geocoder. A settled camera position that has an address becomes a new main-screen tile
 * with the chosen icon. A position without one leaves the picker open. The settle helper hands the
 * map to onMapReady, captures the camera-idle listener the picker registers, and fires it while
 * Geocoder construction is mocked.
 */
package com.soltemex.streetview

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.soltemex.streetview.util.placePicker.ui.PlacePickerActivity

import java.time.Duration
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.anyDouble
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockConstruction
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A Mockito mock stands in for the host's map: its camera rests at a real point and the test calls
 * the camera listener the picker registers.
 */
@RunWith(RobolectricTestRunner::class)
class PlacePickerTest {

    /**
     * Order matters: onMapReady must run first so there is a listener to capture, and the idle
     * callback must fire while the construction scope is open, because only Geocoders built on
     * this thread inside that scope return the given addresses.
     */
    private fun settle(picker: PlacePickerActivity, addresses: List<Address>) {
        val map = mock(GoogleMap::class.java)
        // The camera rests at 41.5, -100.25, and with no address the picker shows exactly these
        // numbers as its short address, as the second test asserts.
        `when`(map.cameraPosition).thenReturn(CameraPosition.fromLatLngZoom(LatLng(41.5, -100.25), 4f))
        picker.onMapReady(map)
        val listener = ArgumentCaptor.forClass(GoogleMap.OnCameraIdleListener::class.java)
        // verify also fails the test unless the listener was registered exactly once.
        verify(map).setOnCameraIdleListener(listener.capture())
        val geocoders = mockConstruction(Geocoder::class.java) { geocoder, _ ->
            `when`(geocoder.getFromLocation(anyDouble(), anyDouble(), anyInt())).thenReturn(addresses)
        }
        listener.value.onCameraIdle()
        // Closing ends the mocking, so Geocoders built later, in this or other tests, are real
        // again.
        geocoders.close()
    }

    @Test
    fun pickedPlaceBecomesANewTile() {
        val main = launchMain()
        tile(main, R.id.directRecycler, 0).performClick()
        forResult(main, PlacePickerActivity::class.java) { picker ->
            assertEquals(View.GONE, picker.findViewById<View>(R.id.ivMarkerShadow).visibility)
            assertEquals(
                ContextCompat.getColor(picker, R.color.colorPrimary),
                picker.findViewById<ImageView>(R.id.ivMarker).imageTintList!!.defaultColor)
            settle(picker, listOf(Address(Locale.US).apply {
                locality = "North Platte"
                setAddressLine(0, "North Platte, NE 69101, USA")
            }))
            assertEquals("North Platte", picker.findViewById<TextView>(R.id.tvShortAddress).text.toString())
            assertEquals("North Platte, NE 69101, USA", picker.findViewById<TextView>(R.id.tvFullAddress).text.toString())
            // Choosing the second icon in the picker is what gives the new tile vector_work_icon
            // below.
            tile(picker, R.id.rvIcons, 1).performClick()
            picker.findViewById<View>(R.id.fabSubmit).performClick()
        }
        // Half a second of main-looper time lets the main screen handle the returned result and
        // refresh its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val tiles = main.findViewById<RecyclerView>(R.id.directRecycler)
        // Two tiles: the one clicked at position 0 and the place just added at position 1.
        assertEquals(2, tiles.adapter!!.itemCount)
        val newTile = tile(main, R.id.directRecycler, 1)
        assertEquals("North Platte", newTile.findViewById<TextView>(R.id.title).text.toString())
        val icon = newTile.findViewById<ImageView>(R.id.image).drawable
        // createdFromResId is the resource that the Robolectric shadow records the drawable was
        // loaded from.
        assertEquals(R.drawable.vector_work_icon, shadowOf(icon).createdFromResId)
    }

    @Test
    fun addressRequiredKeepsThePickerOpenWithoutOne() {
        val main = launchMain()
        tile(main, R.id.directRecycler, 0).performClick()
        // next rather than forResult, since the picker is expected to stay open and its own state
        // is checked.
        val picker = next(main, PlacePickerActivity::class.java)
        settle(picker, emptyList())
        assertEquals("41.5, -100.25", picker.findViewById<TextView>(R.id.tvShortAddress).text.toString())
        picker.findViewById<View>(R.id.fabSubmit).performClick()
        assertFalse(picker.isFinishing)
        // RESULT_CANCELED is the default result code, so no result was set before submit was
        // refused.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertEquals("No address found here", ShadowToast.getTextOfLatestToast())
    }
}

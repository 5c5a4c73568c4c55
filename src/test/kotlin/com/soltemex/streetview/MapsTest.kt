/*
 * Robolectric tests of MapsActivity and the screens it leads to. NetworkUtil.mapsBaseUrl is
 * pointed at a MapsWebStub, static CameraUpdateFactory calls are mocked, and GoogleMap is a
 * Mockito mock. Listeners that MapsActivity registers on the map are recovered with ArgumentCaptor
 * and called directly as taps. setUp and tearDown must pair, because the static and construction
 * mocks stay active on this thread until closed.
 */
package com.soltemex.streetview

import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.soltemex.streetview.ui.LocationActivity
import com.soltemex.streetview.ui.MapsActivity
import com.soltemex.streetview.ui.StreetViewPanoramaNavigationDemoActivity
import com.soltemex.streetview.util.NetworkUtil

import java.util.Locale

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.anyDouble
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.MockedConstruction
import org.mockito.MockedStatic
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockConstruction
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.MapsWebStub

/**
 * The map and the panorama are the host's renderers: a Mockito mock stands in for each, and the
 * test calls the listeners the screens register on it. Geocoder answers Paris for every point.
 */
@RunWith(RobolectricTestRunner::class)
class MapsTest {

    private lateinit var stub: MapsWebStub
    private lateinit var cameraUpdates: MockedStatic<CameraUpdateFactory>
    private lateinit var geocoders: MockedConstruction<Geocoder>
    /**
     * JUnit makes a new instance for each test, so this mock and its verify counts start fresh
     * every time.
     */
    private val map = mock(GoogleMap::class.java)

    @Before
    fun setUp() {
        stub = MapsWebStub()
        // The REST calls are redirected to the stub before any activity is launched.
        NetworkUtil.mapsBaseUrl = stub.baseUrl
        cameraUpdates = mockStatic(CameraUpdateFactory::class.java)
        val paris = Address(Locale.US).apply {
            locality = "Paris"
            adminArea = "Ile-de-France"
            countryName = "France"
        }
        // Every Geocoder constructed while this mock is open returns the same address, whatever
        // point and count it is asked for.
        geocoders = mockConstruction(Geocoder::class.java) { geocoder, _ ->
            `when`(geocoder.getFromLocation(anyDouble(), anyDouble(), anyInt())).thenReturn(listOf(paris))
        }
    }

    @After
    fun tearDown() {
        // Closing releases the mocks. A mock left open would make the next mockStatic or
        // mockConstruction of the same class on this thread fail.
        geocoders.close()
        cameraUpdates.close()
        stub.stop()
    }

    private fun tapOnMap(point: LatLng) {
        val listener = ArgumentCaptor.forClass(GoogleMap.OnMapClickListener::class.java)
        // verify defaults to times(1), so this also fails if the click listener was set more than
        // once.
        verify(map).setOnMapClickListener(listener.capture())
        listener.value.onMapClick(point)
    }

    private fun markers(count: Int): List<MarkerOptions> {
        val markers = ArgumentCaptor.forClass(MarkerOptions::class.java)
        // verify counts every addMarker call so far, so count must be the running total;
        // markers(2)[1] is the second marker added.
        verify(map, times(count)).addMarker(markers.capture())
        return markers.allValues
    }

    @Test
    fun placePickedOnTheMapFillsTheSource() {
        val main = launchMain()
        main.getSource(main.findViewById(R.id.source))
        forResult(main, MapsActivity::class.java) { maps ->
            maps.onMapReady(map)
            tapOnMap(LatLng(10.5, 20.25))
            // Details list locality, then admin area and country, then the tapped coordinates.
            assertEquals("Paris\nIle-de-France, France\n\nLat:10.5, Lng:20.25", maps.findViewById<TextView>(R.id.details).text.toString())
            val select = maps.findViewById<View>(R.id.select)
            assertEquals(View.VISIBLE, select.visibility)
            select.performClick()
            assertEquals(10.5, shadowOf(maps).resultIntent.getDoubleExtra("lat", 0.0), 0.0)
        }
        assertEquals("Paris, Ile-de-France, France", main.findViewById<EditText>(R.id.source).text.toString())
    }

    @Test
    fun streetViewPreviewOpensThePanorama() {
        val main = launchMain()
        tile(main, R.id.extraRecycler, 2).performClick()
        val maps = next(main, MapsActivity::class.java)
        maps.onMapReady(map)
        // Opening the map from tile 2 turns traffic on.
        verify(map).isTrafficEnabled = true

        val eiffel = LatLng(48.8583701, 2.2944813)
        tapOnMap(eiffel)
        val preview = maps.findViewById<ImageView>(R.id.preview)
        // The preview becomes visible only after the stub's answers for this point are handled on
        // the main looper.
        idleUntil { preview.visibility == View.VISIBLE }
        preview.performClick()
        val panoramaScreen = next(maps, StreetViewPanoramaNavigationDemoActivity::class.java)
        val panorama = mock(StreetViewPanorama::class.java)
        panoramaScreen.onStreetViewPanoramaReady(panorama)
        verify(panorama).setPosition(eiffel)

        // For this point the stub reports no imagery: noImage shows and the preview is hidden.
        tapOnMap(LatLng(23.4162027, 25.6628012))
        idleUntil { maps.findViewById<View>(R.id.noImage).visibility == View.VISIBLE }
        assertEquals(View.GONE, preview.visibility)

        // The service goes away between the metadata reply and the image request; the main looper
        // stays still meanwhile, so the reply is handled only after the stop.
        val asked = stub.requests.size
        tapOnMap(eiffel)
        // Waits for the stub to receive a new request without running the main looper.
        waitUntil { stub.requests.size > asked }
        stub.stop()
        idleUntil { maps.findViewById<View>(R.id.noImage).visibility == View.VISIBLE }
        // An image request that fails once the service has stopped ends the same way as a point
        // with no imagery.
        assertEquals(View.GONE, preview.visibility)
    }

    @Test
    fun markerStartsAtTheDefaultPlaceAndMovesToTheSearchedOne() {
        val maps = next(launchMain().apply { tile(this, R.id.extraRecycler, 2).performClick() }, MapsActivity::class.java)
        maps.onMapReady(map)
        // Before any search, the single marker sits at the default point, titled California.
        assertEquals(LatLng(38.3004, -76.50745), markers(1)[0].position)
        assertEquals("California", markers(1)[0].title)

        maps.openSearchActivity(maps.findViewById(R.id.search))
        // pick searches "big ben" in LocationActivity, and the searched place becomes the second
        // marker.
        forResult(maps, LocationActivity::class.java) { pick(it, "big ben") }
        assertEquals(LatLng(51.5007292, -0.1246254), markers(2)[1].position)
        // Details show the geocoded address, Paris for any point here, with the searched
        // coordinates.
        assertEquals("Paris\nIle-de-France, France\n\nLat:51.5007292, Lng:-0.1246254", maps.findViewById<TextView>(R.id.details).text.toString())
    }
}

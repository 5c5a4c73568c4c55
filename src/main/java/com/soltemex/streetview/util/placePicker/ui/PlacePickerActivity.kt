/*
 * Shows a map built from the caller's extras, with a fixed marker at its centre. Each time the
 * camera settles, the centre is stored and reverse-geocoded into a short and a full address line.
 * The submit button turns the stored centre, the short address and the icon adapter's selection
 * into an AddressLocation. That object is returned with RESULT_OK under
 * PlacePicker.ADDRESS_INTENT.
 */
package com.soltemex.streetview.util.placePicker.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.soltemex.streetview.R
import com.soltemex.streetview.util.placePicker.PlacePicker
import com.soltemex.streetview.util.placePicker.model.AddressLocation
import com.soltemex.streetview.util.placePicker.ui.adapters.PlaceIconsAdapter

import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_place_picker.*

/**
 * Picks the point under the centre marker, with its address and an icon, for PlacePicker.
 */
class PlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var iconsAdapter: PlaceIconsAdapter
    // Null until the first camera-idle event, so a submit before that does nothing.
    private var centre: LatLng? = null
    // Null when only coordinates are asked for, when geocoding fails or finds nothing, or when the
    // address has neither locality nor feature name.
    private var shortAddress: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)

        // Missing extras default to position 0,0 and zoom 14.
        val position = LatLng(
            intent.getDoubleExtra(PlacePicker.LATITUDE, 0.0),
            intent.getDoubleExtra(PlacePicker.LONGITUDE, 0.0)
        )
        val options = GoogleMapOptions()
            .camera(CameraPosition.fromLatLngZoom(position, intent.getFloatExtra(PlacePicker.ZOOM, 14f)))
            .mapType(intent.getIntExtra(PlacePicker.MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL))
        val mapFragment = SupportMapFragment.newInstance(options)
        // commitNow attaches the fragment synchronously, before getMapAsync is called on it.
        supportFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow()
        mapFragment.getMapAsync(this)

        ivMarker.imageTintList = ColorStateList.valueOf(color(PlacePicker.MARKER_COLOR, R.color.colorPrimary))
        if (intent.getBooleanExtra(PlacePicker.HIDE_MARKER_SHADOW, false)) {
            ivMarkerShadow.visibility = View.GONE
        }
        tvShortAddress.setTextColor(color(PlacePicker.PRIMARY_TEXT_COLOR, R.color.white))
        tvFullAddress.setTextColor(color(PlacePicker.SECONDARY_TEXT_COLOR, R.color.white))
        fabSubmit.backgroundTintList = ColorStateList.valueOf(color(PlacePicker.FAB_COLOR, R.color.white))

        iconsAdapter = PlaceIconsAdapter(this)
        rvIcons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvIcons.adapter = iconsAdapter

        fabSubmit.setOnClickListener { confirm() }
    }

    // The extra holds a colour resource id, and the default id is used when the extra is absent.
    private fun color(key: String, default: Int) = ContextCompat.getColor(this, intent.getIntExtra(key, default))

    override fun onMapReady(googleMap: GoogleMap) {
        // The address follows the map's centre each time the camera comes to rest.
        googleMap.setOnCameraIdleListener { showAddress(googleMap.cameraPosition.target) }
    }

    private fun showAddress(latLng: LatLng) {
        centre = latLng
        val coordinates = "${latLng.latitude}, ${latLng.longitude}"
        var address: Address? = null
        if (!intent.getBooleanExtra(PlacePicker.ONLY_COORDINATES, false)) {
            try {
                // An IOException or an empty result leaves address null, and the screen then falls
                // back to the coordinates.
                address = Geocoder(this, Locale.getDefault())
                    .getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Locality is preferred, then featureName; an address in Paris, for example, gives
        // "Paris".
        shortAddress = address?.locality ?: address?.featureName
        // With SHOW_LAT_LONG the coordinates are appended in brackets, e.g. "Paris (48.85, 2.29)".
        // With no short address, the coordinates alone are shown either way.
        tvShortAddress.text = if (shortAddress != null && intent.getBooleanExtra(PlacePicker.SHOW_LAT_LONG, false))
            "$shortAddress ($coordinates)"
        else
            shortAddress ?: coordinates
        tvFullAddress.text = address?.getAddressLine(0) ?: ""
    }

    private fun confirm() {
        val latLng = centre ?: return
        // ADDRESS_REQUIRED blocks a submit only while no short address is known. Otherwise the
        // title falls back to the coordinate text.
        if (shortAddress == null && intent.getBooleanExtra(PlacePicker.ADDRESS_REQUIRED, false)) {
            Toast.makeText(this, "No address found here", Toast.LENGTH_SHORT).show()
            return
        }
        val location = AddressLocation(
            shortAddress ?: "${latLng.latitude}, ${latLng.longitude}",
            iconsAdapter.getCurrentActiveIcon(),
            latLng.latitude,
            latLng.longitude
        )
        setResult(Activity.RESULT_OK, Intent().putExtra(PlacePicker.ADDRESS_INTENT, location))
        finish()
    }
}

/*
 * Gives subclasses two behaviours. The first is a connectivity receiver, registered between
 * onResume and onPause, that toasts when the network drops. The second is startLocationFetch,
 * which checks or requests fine-location permission and then reads a location. That location is
 * saved through PreferenceUtil and offered in a share chooser. The granted path and the
 * permission-result path both end in fetchLocation, and a cached fix and a live update both end in
 * onLocationChanged.
 */
package com.soltemex.streetview.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.soltemex.streetview.receivers.ConnectivityReceiver
import com.soltemex.streetview.util.PreferenceUtil

/**
 * Fetches and shares the device's location, and tells the user when the connection is lost.
 */
open class MyLocationManagerActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener,
    LocationListener {

    private val connectivityReceiver = ConnectivityReceiver()

    companion object {
        private const val LOCATION_PERMISSION_CODE = 11
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The listener is set through ConnectivityReceiver's class rather than on this receiver
        // instance, so the activity that resumed last gets the callbacks. It is not cleared in
        // onPause.
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(connectivityReceiver)
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!isConnected) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
        }
    }

    fun startLocationFetch() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to the superclass call above.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // firstOrNull treats an empty grant array, which Android delivers when the request is
            // interrupted, as a denial.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                fetchLocation()
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The last known location of any enabled provider, else the next update.
    @SuppressLint("MissingPermission")
    private fun fetchLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked. The first one with a cached fix wins, in the order
        // getProviders returns them.
        val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.firstOrNull()
        if (location != null) {
            onLocationChanged(location)
        } else {
            // An empty Criteria sets no requirements. A null looper delivers the single update on
            // the calling thread's looper, and it arrives in onLocationChanged.
            locationManager.requestSingleUpdate(Criteria(), this, null)
        }
    }

    override fun onLocationChanged(location: Location) {
        PreferenceUtil.saveMyLocation(this, location.latitude.toString(), location.longitude.toString())
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        // Example: latitude 35.6586 and longitude 139.7454 give the query q=35.6586,139.7454,
        // joined by a comma with no space.
        share.putExtra(Intent.EXTRA_TEXT, "https://maps.google.com/?q=${location.latitude},${location.longitude}")
        startActivity(Intent.createChooser(share, "Share my location"))
    }
}

/*
 * Hosts the layout's Street View panorama fragment. Once the panorama is ready, it moves to the
 * LatLng passed in the "pos" extra. The extra is read only in the ready callback, so the fragment
 * must exist after setContentView before getStreetViewPanoramaAsync is called.
 */
package com.soltemex.streetview.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.soltemex.streetview.R

/**
 * Shows the Street View panorama at the "pos" extra.
 */
class StreetViewPanoramaNavigationDemoActivity : AppCompatActivity(), OnStreetViewPanoramaReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_street_view_panorama)
        val panoramaFragment = supportFragmentManager
            .findFragmentById(R.id.streetviewpanorama) as SupportStreetViewPanoramaFragment
        panoramaFragment.getStreetViewPanoramaAsync(this)
    }

    override fun onStreetViewPanoramaReady(panorama: StreetViewPanorama) {
        panorama.setPosition(intent.getParcelableExtra<LatLng>("pos"))
    }
}

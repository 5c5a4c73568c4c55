/*
 * Shows a Google Map centred on a saved place or a built-in default and lets the user tap a point
 * to pick it. Each picked point is reverse-geocoded into a details panel. A tap also requests
 * Street View metadata through Retrofit; when a panorama exists, ImageLoader downloads a thumbnail
 * that opens a panorama screen when clicked. onCreate asks for the map asynchronously, and
 * onMapReady then places the first marker and installs the tap listener. The shared fields latLng
 * and name carry the current pick to select, which returns it to the caller when the activity was
 * started with the "select" extra.
 */
package com.soltemex.streetview.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.util.IOUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.soltemex.streetview.R
import com.soltemex.streetview.util.NetworkUtil
import com.soltemex.streetview.util.PreferenceUtil

import java.io.IOException
import java.net.URL
import java.util.Locale

import kotlinx.android.synthetic.main.activity_maps.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Read from the launching intent's "select" extra; when true, a successful geocode reveals the
     * select button so the caller can receive the pick.
     */
    private var selectable: Boolean = false
    /**
     * Holds "city, state, country" built by getLocationDetails, returned by select under "name".
     */
    private var name: String = ""
    private lateinit var mMap: GoogleMap
    private var result: Call<JsonObject>? = null
    /**
     * Point described by the details panel and Street View requests; stays null until valid saved
     * or default coordinates are parsed, or the user taps the map.
     */
    var latLng: LatLng? = null
    /**
     * Marker for the saved or searched place only; map taps change latLng but leave this marker
     * where it is.
     */
    private var currentMarker: Marker? = null
    // Does nothing; used to clear the preview's click action
    private val nullListener = View.OnClickListener { }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, so everything that touches mMap waits for that callback.
        mapFragment.getMapAsync(this)
        selectable = intent.getBooleanExtra("select", false)
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        var lat = "38.3004"
        var long = "-76.50745"
        var placeTitle: String? = "California"

        // An empty saved name means nothing was saved, so the defaults above are kept.
        if (PreferenceUtil.getLocationName(this).isNotEmpty()) {
            lat = PreferenceUtil.getLocationLat(this)
            long = PreferenceUtil.getLocationLong(this)
            placeTitle = PreferenceUtil.getLocationName(this)
        }

        // Both strings must parse; if either fails, no marker is placed and latLng keeps its
        // previous value.
        val doubleLat = lat.toDoubleOrNull()
        if (doubleLat != null) {
            val doubleLong = long.toDoubleOrNull()
            if (doubleLong != null) {
                val currentLocation = LatLng(
                    doubleLat,
                    doubleLong
                )
                currentMarker = mMap.addMarker(MarkerOptions().position(currentLocation).title(placeTitle))
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    currentLocation, 16f
                )
                mMap.animateCamera(cameraUpdate)
                latLng = LatLng(lat.toDouble(), long.toDouble())
            }
        }
        // Only the geocoded details are loaded here; Street View metadata is fetched only after a
        // tap.
        getLocationDetails()
        preview.setOnClickListener(nullListener)
        // Each tap replaces latLng, starts the metadata and geocode lookups, and disables preview
        // clicks until a new thumbnail arrives.
        mMap.setOnMapClickListener { latLong: LatLng? ->
            latLng = latLong
            getStreetViewMetadata()
            getLocationDetails()
            preview.setOnClickListener(nullListener)
        }
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap.isTrafficEnabled = true
    }

    //OPEN intent activity
    fun openSearchActivity(view: View) {
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(
            Intent(
                this,
                LocationActivity::class.java
            ), 1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val lat: String = PreferenceUtil.getLocationLat(this)
                val long: String = PreferenceUtil.getLocationLong(this)
                val placeTitle: String? = PreferenceUtil.getLocationName(this)

                val currentLocation = LatLng(
                    lat.toDouble(),
                    long.toDouble()
                )
                // Removes the old marker so only one place marker is shown; zoom 10 here is wider
                // than the 16 used at start.
                if (currentMarker != null)
                    currentMarker!!.remove()
                currentMarker = mMap.addMarker(MarkerOptions().position(currentLocation).title(placeTitle))
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    currentLocation, 10f
                )
                mMap.animateCamera(cameraUpdate)
                latLng = currentLocation
                getLocationDetails()
                preview.setOnClickListener(nullListener)
            }
        }
    }

    /**
     * Geocoder runs synchronously on the calling thread, the main thread in every caller here, and
     * asks for at most one address.
     */
    private fun getLocationDetails() {
        var detailsTxt = ""
        var streetNameTxt = ""
        detailLoader.visibility = View.VISIBLE
        details.visibility = View.GONE
        val gcd = Geocoder(this, Locale.getDefault())
        val addresses: List<Address>
        try {
            addresses = if (latLng != null)
                gcd.getFromLocation(latLng!!.latitude, latLng!!.longitude, 1)
            else
                emptyList()
            // With no address, or with latLng null, the loader stays visible and the details stay
            // hidden.
            if (addresses.isNotEmpty()) {
                val city: String? = addresses[0].locality
                val state: String? = addresses[0].adminArea
                val country: String? = addresses[0].countryName
                Log.i("Location details ", addresses.toString())
                Log.i("Location details ", "")
                // Skipping an empty city avoids a blank first line; for example, a null city,
                // state "Ontario" and country "Canada" give details "Ontario, Canada" followed by
                // the coordinates, and name "Ontario, Canada".
                if (city != null && city.isNotEmpty()) {
                    detailsTxt = city + "\n"
                    streetNameTxt = "$city, "
                }
                if (state != null) {
                    detailsTxt += "$state, "
                    streetNameTxt += "$state, "
                }
                if (country != null) {
                    detailsTxt += country
                    streetNameTxt += country
                }
                detailsTxt += "\n\nLat:${latLng?.latitude.toString()}, Lng:${latLng?.longitude.toString()}"
                details.text = detailsTxt
                name = streetNameTxt
                // getStreetViewMetadata hides this button on every tap; it reappears here once the
                // geocode succeeds.
                if (selectable) {
                    select.visibility = View.VISIBLE
                }
                details.visibility = View.VISIBLE
                detailLoader.visibility = View.GONE
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    /**
     * Ignored while no point is chosen; lat and long are sent as Double extras.
     */
    fun select(view: View) {
        if (latLng != null) {
            val i = Intent()
            i.putExtra("lat", latLng?.latitude)
            i.putExtra("long", latLng?.longitude)
            i.putExtra("name", name)
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }


    //Fetch street view meta data of a location
    private fun getStreetViewMetadata() {
        imageLoader.visibility = View.VISIBLE
        preview.visibility = View.GONE
        select.visibility = View.GONE
        noImage.visibility = View.GONE
        NetworkUtil.getRestAdapter(this).getStreetViewMetadata(
            latLng!!.latitude.toString() + ',' + latLng!!.longitude.toString(),
            getString(R.string.key)
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    try {
                        // A missing body throws here and is caught below, which shows the no-image
                        // view.
                        val json = response.body()!!
                        val status = json.get("status").asString
                        // Any status other than "OK" means no panorama, so the no-image view is
                        // shown instead.
                        if (status == "OK") {
                            val panoID = json.get("pano_id").asString
                            val date = json.get("date").asString
                            // Only the panorama id is needed to fetch the thumbnail.
                            ImageLoader().execute(panoID)
                        } else {
                            imageLoader.visibility = View.GONE
                            noImage.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Missing fields or a wrong JSON shape reuse the failure path, so the
                        // loader never stays spinning.
                        onFailure(call, e)
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {
                    imageLoader.visibility = View.GONE
                    noImage.visibility = View.VISIBLE
                }
            })
    }


    /**
     * Fetches a 200x150 Street View thumbnail for one panorama id off the main thread and shows it
     * in preview.
     */
    internal inner class ImageLoader : AsyncTask<String, String, Bitmap>() {

        override fun doInBackground(vararg params: String): Bitmap? {
            val connection =
                URL(NetworkUtil.mapsBaseUrl + "maps/api/streetview?pano=" + params[0] + "&size=200x150&key=" + getString(R.string.key)).openConnection()
            val data = try {
                // use closes the stream; an IOException yields null, which onPostExecute turns
                // into the no-image view.
                connection.getInputStream().use { IOUtils.toByteArray(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            // decodeByteArray returns null for bytes it cannot decode, and that null is handled
            // the same way as a download failure.
            return BitmapFactory.decodeByteArray(data, 0, data.size)
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // onPostExecute already runs on the main thread, so this block executes right away.
            runOnUiThread {
                if (result == null) {
                    imageLoader.visibility = View.GONE
                    noImage.visibility = View.VISIBLE
                    return@runOnUiThread
                }
                preview.setImageBitmap(result)
                imageLoader.visibility = View.GONE
                preview.visibility = View.VISIBLE
                // latLng is read when the thumbnail is clicked, not when it loads; a tap clears
                // this listener first, so the click cannot open a stale point.
                preview.setOnClickListener {
                    val intent = Intent(
                        this@MapsActivity,
                        StreetViewPanoramaNavigationDemoActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putParcelable("pos", latLng)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }
    }

}

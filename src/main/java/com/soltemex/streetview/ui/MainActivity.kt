/*
 * Runs the app's main screen, where the user picks a travel mode, chooses source and destination
 * places, keeps a grid of saved places, and opens nearby searches, coverage maps or directions.
 * Places come back through onActivityResult from LocationActivity, MapsActivity or the place
 * picker. Typed text goes through onTextChanged and getSuggestions to a Retrofit autocomplete
 * call, which fills the parallel lists results and resultIds shown in a dropdown popup. A tap in
 * the popup goes to the field in focusedView. The directions request is built from sourceLoc,
 * destLoc and the shared MODE.
 */
package com.soltemex.streetview.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.soltemex.streetview.Constants
import com.soltemex.streetview.OnItemListener
import com.soltemex.streetview.R
import com.soltemex.streetview.adapter.DirectAdapter
import com.soltemex.streetview.adapter.ExtraAdapter
import com.soltemex.streetview.adapter.NearbyAdapter
import com.soltemex.streetview.realm.models.PlaceDirect
import com.soltemex.streetview.util.NetworkUtil
import com.soltemex.streetview.util.PreferenceUtil
import com.soltemex.streetview.util.placePicker.PlacePicker
import com.soltemex.streetview.util.placePicker.constants.TypeOfMap
import com.soltemex.streetview.util.placePicker.model.AddressLocation

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Response

class MainActivity : MyLocationManagerActivity(), View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Adapter for the saved-places grid; it is built in onCreate and notified when the place
     * picker returns a place.
     */
    private var directAdapter: DirectAdapter? = null

    /**
     * Last view that gained focus. The suggestion popup anchors to it and sends the chosen
     * suggestion to it; a null value falls into the destination branch.
     */
    private var focusedView: View? = null

    /**
     * Backs directAdapter; index 0 always holds the "Add place" item, and picked places are
     * appended after it.
     */
    private var directList: ArrayList<PlaceDirect> = ArrayList()

    /**
     * Place descriptions used as origin and destination text in the directions URL; an empty
     * sourceLoc blocks directions from the popup.
     */
    private var sourceLoc = ""
    private var destLoc = ""

    companion object {
        /**
         * Lives in the companion, so every instance of this activity shares the current travel
         * mode; onCreate overwrites it with "DRIVING" through selectCar.
         */
        private var MODE = "Driving"
        /**
         * The four request codes are distinct, so onActivityResult can tell which launch a result
         * belongs to.
         */
        private const val AUTOCOMPLETE_REQUEST_CODE = 123
        private const val CODE_SOURCE = 6
        private const val CODE_DEST = 7
        private const val CODE_3D = 5
        /**
         * Sent as the type argument of every autocomplete request.
         */
        private const val TYPE = "geocode"
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            focusedView = v
        }
    }

    private val onNearByClickListener = object : OnItemListener {
        override fun onItemClick(position: Int) {
            // nearByArray is assigned in onCreate before this listener is attached, so the
            // lateinit is set by the time a click arrives.
            goToNearby(nearByArray[position])
        }
    }

    private val onExtraClickListener = object : OnItemListener {
        override fun onItemClick(position: Int) {
            // Positions outside 0..2 do nothing.
            when (position) {
                0 -> shareMyLocation()
                1 -> Toast.makeText(this@MainActivity, "Not ready yet!", Toast.LENGTH_SHORT).show()
                2 -> startActivity(Intent(this@MainActivity, MapsActivity::class.java))
            }

        }
    }
    private lateinit var nearByArray: Array<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Highlights the car button and sets MODE to "DRIVING" on each creation, whatever mode was
        // left from before.
        selectCar()

        extraRecycler.layoutManager = GridLayoutManager(this, 3)
        val extraAdapter = ExtraAdapter(this)
        extraRecycler.adapter = extraAdapter
        extraAdapter.onItemListener = onExtraClickListener

        nearbyRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Names and Constants.near_by_icons are handed to the adapter together, so a click
        // position indexes both.
        nearByArray = resources.getStringArray(R.array.near_by)
        nearbyAdapter = NearbyAdapter(this, Constants.near_by_icons, nearByArray)
        nearbyRecycler.adapter = nearbyAdapter
        nearbyAdapter.onItemListener = onNearByClickListener

        directRecycler.layoutManager = GridLayoutManager(this, 4)

        // A fresh list is built here, so the grid starts with only the "Add place" item after each
        // creation.
        directList = ArrayList()
        val directItem = PlaceDirect()
        directItem.title = "Add place"
        directItem.icon = R.drawable.vector_add_icon
        directList.add(directItem)
        directAdapter = DirectAdapter(this, directList)
        directAdapter?.onItemListener = object : OnItemListener {
            override fun onItemClick(position: Int) {
                // Only the "Add place" cell at index 0 opens the picker; taps on saved places do
                // nothing here.
                if (position == 0) {
                    // launch place picker
                    PlacePicker
                        .IntentBuilder()
                        .setLatLong(42.3700, -101.1000)  // Initial Latitude and Longitude the Map will load into
                        .showLatLong(false)  // Show Coordinates in the Location Name
                        .setMapZoom(4.0f)  // Map Zoom Level
                        .setAddressRequired(true) // Set If return only Coordinates if cannot fetch Address for the coordinates
                        .hideMarkerShadow(true) // Hides the shadow under the map marker
                        .setMarkerImageImageColor(R.color.colorPrimary)
                        .setFabColor(R.color.white)
                        .setPrimaryTextColor(R.color.white) // Change text color of Shortened Address
                        .setSecondaryTextColor(R.color.white) // Change text color of full Address
                        .setMapType(TypeOfMap.NORMAL)
                        .onlyCoordinates(false)  //Get only Coordinates from Place Picker
                        .build(this@MainActivity)
                        .also {
                            // The picker's result arrives in onActivityResult under
                            // AUTOCOMPLETE_REQUEST_CODE.
                            startActivityForResult(it, AUTOCOMPLETE_REQUEST_CODE)
                        }
                }
            }
        }
        directRecycler.adapter = directAdapter

        // Returning true consumes every editor action on the destination field.
        dest.setOnEditorActionListener { _, _, _ ->
            startActivity(Intent(this, MapsActivity::class.java))
            true
        }

        dest.setOnClickListener {
            startActivityForResult(Intent(this, LocationActivity::class.java), CODE_DEST)
        }

        find3d.setOnClickListener {
            startActivityForResult(Intent(this, LocationActivity::class.java), CODE_3D)
        }

        source.setOnClickListener {
            startActivityForResult(Intent(this, LocationActivity::class.java), CODE_SOURCE)
        }

        // With no key listener the keyboard cannot edit these fields, so they work like buttons
        // that open LocationActivity.
        source.keyListener = null
        dest.keyListener = null

        // Must run before popupWindow(), because the popup's ListView binds this adapter.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, results)
        popupWindow = popupWindow()

        if (PreferenceUtil.isRateAppDialogEnabled(this)) {
            val builder = AlertDialog.Builder(this)
            val title = SpannableString("Rate us 5 stars?")
            // The span covers indexes 0 to 14, so "Rate us 5 stars" is bold and the trailing "?"
            // is not.
            title.setSpan(StyleSpan(Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setTitle(title).setPositiveButton("Yes") { dialog, _ ->
                val uri = Uri.parse("market://details?id=" + this@MainActivity.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // The store page opens in its own document and task and is left out of the recent
                // history.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this@MainActivity.packageName)
                        )
                    )
                }

                dialog.dismiss()
                // Only "Yes" turns the dialog off; "No" leaves it on, so it shows again on the
                // next creation.
                PreferenceUtil.disableRateAppDialog(this)
            }.setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }

            builder.show()
        }

    }

    override fun onClick(v: View?) {
        // Clears every mode background first, so only the tapped button ends up highlighted.
        resetAll()
        // Train, bus and plane all map to "TRANSIT". An id outside this list leaves no button
        // highlighted and MODE unchanged.
        when (v!!.id) {
            R.id.walk -> {
                walk.setBackgroundResource(R.drawable.rectangular_selector)
                MODE = "WALKING"
            }
            R.id.cycle -> {
                cycle.setBackgroundResource(R.drawable.rectangular_selector)
                MODE = "BICYCLING"
            }
            R.id.car -> {
                selectCar()
            }
            R.id.train -> {
                train.setBackgroundResource(R.drawable.rectangular_selector)
                MODE = "TRANSIT"
            }
            R.id.bus -> {
                bus.setBackgroundResource(R.drawable.rectangular_selector)
                MODE = "TRANSIT"
            }
            R.id.plane -> {
                plane.setBackgroundResource(R.drawable.rectangular_selector)
                MODE = "TRANSIT"
            }
        }
    }

    private fun selectCar() {
        car.setBackgroundResource(R.drawable.rectangular_selector)
        MODE = "DRIVING"
    }

    private fun resetAll() {
        bus.background = null
        car.background = null
        cycle.background = null
        train.background = null
        walk.background = null
        plane.background = null
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Queries start at two characters. A request that was already enqueued is cancelled first,
        // so a late reply for older text is not handled.
        if (s!!.length >= 2) {
            if (jsonResult?.isExecuted == true) {
                jsonResult?.cancel()
            }
            getSuggestions(s.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


    override fun afterTextChanged(s: Editable?) {}

    private lateinit var popupWindow: PopupWindow

    private var jsonResult: Call<JsonObject>? = null

    private fun getSuggestions(query: String) {
        // The popup width follows find3d's current width, read again on each query.
        popupWindow.width = find3d.width
        // Both lists are cleared together and the list is refreshed at once, so stale suggestions
        // disappear before the new reply.
        results.clear()
        resultIds.clear()
        adapter.notifyDataSetChanged()
        jsonResult =
            NetworkUtil.getRestAdapter(this).getSuggestion(getString(R.string.key), query, TYPE)
        jsonResult?.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // A null body or missing "predictions" throws into the catch below, so the
                    // popup is not shown.
                    val predictions = response.body()!!["predictions"].asJsonArray
                    val size = predictions.size()
                    for (i in 0 until size) {
                        results.add(parseResult(predictions[i]))
                        // Each prediction adds one entry to both lists. For example, a prediction
                        // with no place_id still adds "" to resultIds, so index i matches in
                        // results and resultIds.
                        resultIds.add(parseId(predictions[i]))
                    }

                    adapter.notifyDataSetChanged()

                    // Dropped 5 pixels left of the focused view's left edge, directly below it.
                    popupWindow.showAsDropDown(focusedView, -5, 0)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })

    }

    private fun parseId(jsonElement: JsonElement): String {
        // Returns "" when the element is not an object or has no string "place_id".
        var id = ""
        try {
            id = jsonElement.asJsonObject["place_id"].asString
        } catch (ignored: Exception) {
        }

        return id
    }

    private fun parseResult(jsonElement: JsonElement): String {
        // Returns "" when the element has no readable "description".
        var description = ""
        try {
            description = jsonElement.asJsonObject["description"].asString
        } catch (ignored: Exception) {
        }

        return description
    }

    /**
     * Parallel lists filled by getSuggestions; position i in the popup reads results[i] and
     * resultIds[i].
     */
    internal var results = ArrayList<String>()
    internal var resultIds = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var nearbyAdapter: NearbyAdapter

    private fun popupWindow(): PopupWindow {
        val popup = PopupWindow(this)


        val listView = ListView(this)


        // set our adapter
        listView.setBackgroundResource(R.color.white)
        listView.adapter = adapter

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->

                if (focusedView?.id == R.id.find3d) {
                    find3d.text = results[i]
                    getLatLongFromId(i, results[i])
                } else if (focusedView?.id == R.id.source) {
                    sourceLoc = results[i]
                    source.setText(results[i])
                    popup.dismiss()
                    // After a source is chosen, focus moves to the destination so the next
                    // suggestions attach to it.
                    dest.requestFocus()
                } else {
                    destLoc = results[i]
                    dest.setText(results[i])

                    // Directions start only once both ends are known; otherwise the user is asked
                    // for a source.
                    if (sourceLoc.isEmpty()) {
                        Toast.makeText(this@MainActivity, "Select source", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        showDirection()
                    }
                }

            }

        // A focusable popup takes touches and the back key while it is shown.
        popup.isFocusable = true

        popup.width = find3d.width
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        popup.contentView = listView

        return popup
    }

    /**
     * The name parameter receives the place's description, stored as the location name; the lookup
     * uses the place_id in resultIds[position].
     */
    private fun getLatLongFromId(position: Int, name: String) {

        // The dialog is dismissed on both the success and failure paths.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait")
        progressDialog.show()

        val id = resultIds[position]

        NetworkUtil.getRestAdapter(this).getPlaceDetails(id, getString(R.string.key))
            .enqueue(object : retrofit2.Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    t?.printStackTrace()
                    Toast.makeText(this@MainActivity, "Failed", Toast.LENGTH_SHORT).show()
                    progressDialog.dismiss()
                }

                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

                    // An error reply or any missing level of result.geometry.location is handled
                    // as a failed request.
                    val lat: String
                    val lon: String
                    try {
                        val location = response!!.body()!!["result"].asJsonObject["geometry"].asJsonObject["location"].asJsonObject
                        lat = location["lat"].asString
                        lon = location["lng"].asString
                    } catch (e: Exception) {
                        // Parse errors go through the same failure path, which shows "Failed" and
                        // dismisses the dialog.
                        onFailure(call, e)
                        return
                    }
                    // The name and coordinates are stored before CoverageMapActivity starts.
                    PreferenceUtil.saveLocation(this@MainActivity, name, lat, lon)
                    progressDialog.dismiss()
                    val intent = Intent(this@MainActivity, CoverageMapActivity::class.java)
                    startActivity(intent)

                }


            })

    }

    private fun goToNearby(place: String) {
        // A geo URI with 0,0 and a query asks the maps app to search around the user; for example
        // "Gas station" is encoded as "Gas+station".
        val uri = "geo:0,0?q=" + URLEncoder.encode(place, "utf-8")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Limits the intent to the Google Maps package, which may not be installed.
        intent.setPackage("com.google.android.apps.maps")

        // Checks for a handler first, so a missing Maps app shows a toast and does not throw.
        if (intent.resolveActivity(packageManager) != null)
            startActivity(intent)
        else
            Toast.makeText(this, R.string.no_app_found_desc, Toast.LENGTH_SHORT).show()
    }

    private fun shareMyLocation() {
        startLocationFetch()
    }

    fun openPanoramaMap(view: View) {
        // "current" is true only when both a saved latitude and a saved longitude are present.
        if (PreferenceUtil.getMyLat(this) != null && PreferenceUtil.getMyLong(
                this
            ) != null
        ) {
            val intent = Intent(this@MainActivity, CoverageMapActivity::class.java)
            intent.putExtra("current", true)
            startActivity(intent)
        } else {
            val intent = Intent(this@MainActivity, CoverageMapActivity::class.java)
            intent.putExtra("current", false)
            startActivity(intent)
        }
    }

    fun getSource(view: View) {
        val intent = Intent(this@MainActivity, MapsActivity::class.java)
        intent.putExtra("select", true)
        // Reuses CODE_SOURCE, so a result from MapsActivity is read like one from
        // LocationActivity, through its "name" extra.
        startActivityForResult(intent, CODE_SOURCE)
    }

    fun getDest(view: View) {
        val intent = Intent(this@MainActivity, MapsActivity::class.java)
        intent.putExtra("select", true)
        // Reuses CODE_DEST, so the result goes through the destination branch of onActivityResult.
        startActivityForResult(intent, CODE_DEST)
    }

    private fun showDirection() {
        val saddr = URLEncoder.encode(sourceLoc, "utf-8")
        val daddr = URLEncoder.encode(destLoc, "utf-8")
        // MODE is lowercased for the travelmode parameter; for example "BICYCLING" becomes
        // travelmode=bicycling. Both place names are URL-encoded.
        val url = "https://www.google.com/maps/dir/?api=1&origin=$saddr&destination=$daddr&travelmode=${MODE.toLowerCase()}"

        Log.e("DebugSome", "mode: $MODE")
        Log.e("DebugSome", "url: $url")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // Any failure to start the viewer shows a toast and does not crash.
        try {
            startActivity(intent)

        } catch (anfe: Exception) {
            anfe.printStackTrace()

            Toast.makeText(this, R.string.no_app_found_desc, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // AUTOCOMPLETE_REQUEST_CODE marks the place picker result; a null data or a missing
        // "ADDRESS_INTENT" extra adds nothing.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val place = data.getParcelableExtra<AddressLocation>("ADDRESS_INTENT")
            if (place != null) {
                val placeDirect = PlaceDirect()
                placeDirect.title = place.title
                placeDirect.icon = place.icon
                placeDirect.lat = place.latitude
                placeDirect.long = place.longitude
                // The new place is added 500 ms later on the looper of the thread that made the
                // Handler. It is appended at directList.size - 1, after "Add place".
                Handler().postDelayed({
                    directList.add(placeDirect)
                    directAdapter?.notifyItemInserted(directList.size - 1)
                }, 500)
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // This branch reads the place name from preferences, not from data, so the launched
            // activity is expected to have saved it.
            if (requestCode == CODE_3D) {
                val location = PreferenceUtil.getLocationName(this)
                find3d.text = location
                val intent = Intent(this, CoverageMapActivity::class.java)
                startActivity(intent)
            } else if (requestCode == CODE_SOURCE) {
                // data!! throws if the activity returned RESULT_OK with no Intent.
                val location = data!!.getStringExtra("name")
                source.setText(location)
                sourceLoc = location

                val destName = dest.text
                // The directions prompt appears only when the other field already has text.
                if (destName != null && destName.isNotEmpty()) {
                    showDirectionPopup()
                }
            } else if (requestCode == CODE_DEST) {
                val location = data!!.getStringExtra("name")
                dest.setText(location)
                destLoc = location

                val sourceName = source.text
                if (sourceName != null && sourceName.isNotEmpty()) {
                    showDirectionPopup()
                }
            }
        }
    }

    /**
     * Directions start only after the user confirms both place names in this dialog.
     */
    private fun showDirectionPopup() {
        AlertDialog.Builder(this).setTitle("Show direction?")
            .setMessage("From: $sourceLoc\nTo: $destLoc")
            .setPositiveButton("Yes") { dialog, _ ->
                dialog.dismiss()
                showDirection()
            }
            .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }.show()
    }

}

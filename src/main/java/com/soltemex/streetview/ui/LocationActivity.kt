/*
 * Turns typed text into place suggestions, and a tapped suggestion into coordinates. Each change
 * that leaves two or more characters cancels the pending request and starts a new one, and its
 * reply refills the two parallel lists behind the adapter. Tapping row i asks for details of the
 * i-th place id. A reply that holds a location is saved through PreferenceUtil with the row's
 * text, returned under "name" with RESULT_OK, and the screen closes.
 */
package com.soltemex.streetview.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.soltemex.streetview.R
import com.soltemex.streetview.util.NetworkUtil
import com.soltemex.streetview.util.PreferenceUtil

import kotlinx.android.synthetic.main.activity_location.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Place search: the picked place is saved as the location and its name returned as "name".
 */
class LocationActivity : AppCompatActivity(), TextWatcher {

    /**
     * Parallel lists: results[i] is the text shown in row i and resultIds[i] is its place id. Both
     * are cleared and refilled together so the indexes stay matched.
     */
    private val results = ArrayList<String>()
    private val resultIds = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * The latest suggestion request, kept so the next keystroke can cancel it; null until the
     * first request.
     */
    private var suggestions: Call<JsonObject>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, results)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, i, _ -> getPlaceDetails(results[i], resultIds[i]) }
        search.addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Suggestions are requested only from two characters on.
        if (s!!.length >= 2) {
            // Cancelling the older call keeps a slow earlier reply from overwriting the list after
            // a newer query. Its onFailure then sees isCanceled and stays silent.
            suggestions?.cancel()
            getSuggestions(s.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}

    private fun getSuggestions(query: String) {
        suggestions = NetworkUtil.getRestAdapter(this).getSuggestion(getString(R.string.key), query, "geocode")
        suggestions?.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                results.clear()
                resultIds.clear()
                // A reply with no body or no predictions leaves both lists empty, so the list is
                // blanked rather than kept.
                response.body()?.getAsJsonArray("predictions")?.forEach {
                    results.add(it.asJsonObject["description"].asString)
                    resultIds.add(it.asJsonObject["place_id"].asString)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (!call.isCanceled) failed()
            }
        })
    }

    private fun getPlaceDetails(name: String, placeId: String) {
        NetworkUtil.getRestAdapter(this).getPlaceDetails(placeId, getString(R.string.key))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Any other answer than result.geometry.location (e.g. NOT_FOUND) is a failure.
                    val location = try {
                        response.body()!!["result"].asJsonObject["geometry"].asJsonObject["location"].asJsonObject
                    } catch (e: Exception) {
                        return failed()
                    }
                    // Latitude and longitude are saved as strings read straight from the JSON
                    // numbers.
                    PreferenceUtil.saveLocation(this@LocationActivity, name, location["lat"].asString, location["lng"].asString)
                    setResult(Activity.RESULT_OK, Intent().putExtra("name", name))
                    finish()
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) = failed()
            })
    }

    private fun failed() = Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
}

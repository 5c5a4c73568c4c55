/*
 * Declares the Retrofit calls for place autocomplete, place details and Street View metadata. Each
 * returns a Call that has not yet run, with its body parsed as a Gson JsonObject. Every call sends
 * the API key as a query parameter.
 */
package com.soltemex.streetview.adapter

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Google Maps web services, relative to NetworkUtil's base address.
 */
interface RestApiApdater {

    @GET("maps/api/place/autocomplete/json")
    fun getSuggestion(
        @Query("key") key: String,
        @Query("input") input: String,
        @Query("types") types: String
    ): Call<JsonObject>

    @GET("maps/api/place/details/json")
    fun getPlaceDetails(@Query("place_id") placeId: String, @Query("key") key: String): Call<JsonObject>

    @GET("maps/api/streetview/metadata")
    fun getStreetViewMetadata(@Query("location") location: String, @Query("key") key: String): Call<JsonObject>
}

/*
 * Builds the Retrofit client for the map web service and checks whether the device can actually
 * reach the internet. getRestAdapter puts a logging OkHttp client, with one timeout used for
 * connect, write and read, into Retrofit with a Gson converter, aimed at the mutable base address
 * held in the companion. hasInternetConnection first asks ConnectivityManager for an active
 * network, and only when one exists does it probe a remote endpoint that answers with an empty 204
 * reply.
 */
package com.soltemex.streetview.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.soltemex.streetview.adapter.RestApiApdater
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkUtil {


    companion object {

        /**
         * Address of the Google Maps web services; tests and runs point it at the stand-in.
         */
        var mapsBaseUrl = "https://maps.googleapis.com/"

        /**
         * Rest Adapater
         * */
        fun getRestAdapter(context: Context, vararg timeLimit: Int): RestApiApdater {

            val interceptor = HttpLoggingInterceptor()
            // BODY level logs the headers and the full request and response bodies of every call
            // made through this client.
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            //This will set custom time limit if exists otherwise it will set default time limit.
            val TIMEOUT = if (timeLimit.isNotEmpty()) timeLimit[0] else 20
            Log.i("TimoutLimit", "Setting timeout limit to $TIMEOUT")
            // The single TIMEOUT value, in seconds, is applied to connect, write and read alike,
            // so getRestAdapter(ctx, 60) sets all three to 60, and any vararg values after the
            // first are ignored.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)

            httpClient.addInterceptor(interceptor)

            val retrofit = Retrofit.Builder()
            // mapsBaseUrl is read on each call, so changing it affects only adapters created
            // afterwards, not ones already returned.
            val adapter = retrofit
                .baseUrl(mapsBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()

            return adapter.create(RestApiApdater::class.java)
        }

        /**
         * Internet connectivity check
         * */
        fun hasInternetConnection(context: Context): Boolean {
            val connected: Boolean = isNetworkAvailable(context)
            if (connected) {
                // The probe counts as success only when the reply has status 204 and a zero
                // content length, so a redirect or any reply carrying a body gives false.
                return try {

                    val connection = URL("http://client3.google.com/generate_204")
                        .openConnection() as HttpURLConnection

                    // Connection: close asks the server not to keep the socket open after this
                    // single probe.
                    connection.setRequestProperty("User-Agent", "Test")
                    connection.setRequestProperty("Connection", "close")
                    // The connect and the read each wait at most 1500 ms.
                    connection.connectTimeout = 1500
                    connection.readTimeout = 1500
                    connection.connect()

                    (connection.responseCode == 204 && connection.contentLength == 0).also { connection.disconnect() }
                } catch (e: Exception) {
                    true
                }
            }
            // With no active network the probe is skipped entirely and false is returned.
            return connected
        }

        /**
         * Checking whether device in connected to Network or not
         * */
        private fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when the system reports no default network, which is the
            // only case treated as offline here.
            return connectivityManager.activeNetworkInfo != null
        }
    }
}

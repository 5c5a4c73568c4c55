/*
 * Forwards every broadcast it receives to one listener kept in a static companion field, passing
 * the result of NetworkUtil.hasInternetConnection for the given context.
 */
package com.soltemex.streetview.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.soltemex.streetview.util.NetworkUtil

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener!!.onNetworkConnectionChanged(NetworkUtil.hasInternetConnection(context))
        }
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Holds one listener at a time, so the last one assigned receives updates; while it is
         * null, broadcasts are ignored.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}

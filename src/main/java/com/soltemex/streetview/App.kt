/*
 * Application subclass that starts the Mobile Ads SDK when the process starts.
 */
package com.soltemex.streetview

import android.app.Application

import com.google.android.gms.ads.MobileAds

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }
}

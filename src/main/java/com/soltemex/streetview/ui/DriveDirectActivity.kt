/*
 * Inflates the activity_drive_direct layout in onCreate and adds no other behavior.
 */
package com.soltemex.streetview.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.soltemex.streetview.R

class DriveDirectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_direct)
    }
}

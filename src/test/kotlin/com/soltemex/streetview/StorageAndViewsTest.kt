/*
 * Checks three things: that DatabaseHandler returns favourite and non-favourite locations from
 * separate queries with every field intact, that DriveDirectActivity sets a content view, and that
 * two item layouts measure as squares.
 */
package com.soltemex.streetview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.soltemex.streetview.ui.DriveDirectActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageAndViewsTest {

    @Test
    fun favouritesAndDrivesComeBackApart() {
        val database = DatabaseHandler(RuntimeEnvironment.getApplication())
        database.addLocation(MyLocation("Home", "51.5", "-0.12").apply {
            image = "home.png"
            isFav = true
        })
        // Built without an image or isFav, this row comes back with a null image and isFav false,
        // so it counts as a drive.
        database.addLocation(MyLocation("Office", "48.85", "2.29"))

        // single also asserts that each query returned exactly one row, so neither list holds the
        // other's location.
        val favourite = database.getAllFavs().single()
        assertEquals(listOf("Home", "51.5", "-0.12", "home.png", true),
            listOf(favourite.name, favourite.lat, favourite.long, favourite.image, favourite.isFav))
        val drive = database.getAllDrives().single()
        assertEquals(listOf("Office", "48.85", "2.29", null, false),
            listOf(drive.name, drive.lat, drive.long, drive.image, drive.isFav))
        database.close()
    }

    @Test
    fun driveDirectScreenOpensWithItsLayout() {
        val screen = Robolectric.buildActivity(DriveDirectActivity::class.java).setup().get()
        // Exactly one child under the content frame means the screen's layout was inflated into
        // it.
        assertEquals(1, screen.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun squareItemsTakeTheirHeightFromTheWidth() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        for (layout in listOf(R.layout.item_extra, R.layout.item_nearby)) {
            val item = inflater.inflate(layout, null)
            item.measure(
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST))
            // Width is forced to 300 and height capped at 120, yet the height is 300, so these
            // rows copy their width and ignore the height limit.
            assertEquals(listOf(300, 300), listOf(item.measuredWidth, item.measuredHeight))
        }
    }
}

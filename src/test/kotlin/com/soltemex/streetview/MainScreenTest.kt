/*
 * Robolectric tests of the main screen: its tiles and travel-mode buttons, the nearby and
 * favourites actions, the rate dialog across repeated launches, and the hand-off of a saved place
 * to CoverageMapActivity. Each test starts from launchMain and reaches tiles by recycler id and
 * position. Outside apps are made resolvable by adding components with VIEW intent filters to the
 * shadow package manager.
 */
package com.soltemex.streetview

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.soltemex.streetview.ui.CoverageMapActivity
import com.soltemex.streetview.util.PreferenceUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Reads the text of the title view inside the tile at this position of the given recycler.
     */
    private fun title(activity: android.app.Activity, recycler: Int, position: Int) =
        tile(activity, recycler, position).findViewById<TextView>(R.id.title).text.toString()

    /**
     * Adds the component if it is absent and gives it a VIEW filter in the DEFAULT category for
     * the scheme. An implicit VIEW intent with that scheme needs both to resolve.
     */
    private fun installApp(activity: android.app.Activity, component: ComponentName, scheme: String) {
        shadowOf(activity.packageManager).addActivityIfNotPresent(component)
        shadowOf(activity.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    @Test
    fun mainScreenShowsItsTilesWithCarSelected() {
        val main = launchMain()
        assertEquals(
            listOf("Share my location", "Favourite places", "Traffic finder"),
            (0..2).map { title(main, R.id.extraRecycler, it) })
        assertEquals(listOf("Restaurants", "Hotels", "Bars", "Coffee"), (0..3).map { title(main, R.id.nearbyRecycler, it) })
        // The direct list starts with exactly one tile, Add place.
        assertEquals(1, main.findViewById<RecyclerView>(R.id.directRecycler).adapter!!.itemCount)
        assertEquals("Add place", title(main, R.id.directRecycler, 0))
        // The selected mode is the one with a background; unselected modes have none.
        assertNotNull(main.findViewById<TextView>(R.id.car).background)
        assertNull(main.findViewById<TextView>(R.id.walk).background)
    }

    @Test
    fun tappedTravelModeIsTheOnlyOneHighlighted() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.bus).performClick()
        val modes = listOf(R.id.walk, R.id.cycle, R.id.car, R.id.train, R.id.bus, R.id.plane)
        assertEquals(listOf(R.id.bus), modes.filter { main.findViewById<TextView>(it).background != null })
    }

    @Test
    fun nearbyOpensTheMapsAppOrSaysThereIsNone() {
        val main = launchMain()
        tile(main, R.id.nearbyRecycler, 0).performClick()
        // With no app able to handle geo links, the tap only toasts and starts nothing.
        assertEquals("No app found to open this", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        installApp(main, ComponentName("com.google.android.apps.maps", "Maps"), "geo")
        tile(main, R.id.nearbyRecycler, 2).performClick()
        // Tile 2 is Bars, so the geo query carries q=Bars.
        assertEquals(Uri.parse("geo:0,0?q=Bars"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun favouritePlacesIsNotReadyYet() {
        tile(launchMain(), R.id.extraRecycler, 1).performClick()
        assertEquals("Not ready yet!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateDialogShowsFromTheSecondLaunchUntilYes() {
        launchMain()
        // The first launch shows no dialog; the launch after it does.
        assertNull(ShadowDialog.getLatestDialog())

        launchMain()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val main = launchMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(true, dialog.isShowing)
        // No store app here: the web page opens instead.
        shadowOf(main.application).checkActivities(true)
        installApp(main, ComponentName("browser", "Browser"), "http")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper is run until the dialog has gone, and only then is the started activity read.
        idleUntil { !dialog.isShowing }
        assertEquals(
            "http://play.google.com/store/apps/details?id=com.soltemex.streetview",
            shadowOf(main).nextStartedActivity.dataString)

        // reset clears the recorded dialogs, so a new one would be seen; after yes, none appears.
        ShadowDialog.reset()
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun coverageMapShowsTheSavedPlace() {
        PreferenceUtil.saveLocation(RuntimeEnvironment.getApplication(), "Big Ben", "51.5007292", "-0.1246254")
        val main = launchMain()
        main.openPanoramaMap(main.findViewById(R.id.find3d))
        // current is false here, so the map uses the saved place rather than the device location.
        assertEquals(false, shadowOf(main).peekNextStartedActivity().getBooleanExtra("current", true))

        val map = next(main, CoverageMapActivity::class.java)
        val web = map.findViewById<WebView>(R.id.web)
        assertEquals("file:///android_asset/mapjs.html", shadowOf(web).lastLoadedUrl)
        val app = shadowOf(web).getJavascriptInterface("app") as CoverageMapActivity.WebViewJavaScriptInterface
        // The JavaScript bridge exposes the saved strings parsed as doubles, with zoom 14 and the
        // roadmap type.
        assertEquals(listOf<Any>(51.5007292, -0.1246254, 14, "roadmap"), listOf(app.latitudeMethod, app.longitudeMethod, app.zoom, app.mapType))
        assertNotNull(map.assets.open("mapjs.html"))
    }
}

package com.soltemex.streetview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView

import androidx.recyclerview.widget.RecyclerView

import com.soltemex.streetview.ui.LocationActivity
import com.soltemex.streetview.ui.MainActivity

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Waits until the condition holds, for at most ten seconds, doing step between the checks. */
fun waitUntil(step: () -> Unit = {}, condition: () -> Boolean) {
    // The deadline is wall-clock time, since the awaited work may run on other threads, such as
    // network replies.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Checked before each step, so a condition that never holds throws IllegalStateException
        // after ten seconds.
        check(System.currentTimeMillis() < end) { "timed out" }
        step()
        Thread.sleep(10)
    }
}

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun idleUntil(condition: () -> Boolean) = waitUntil({ shadowOf(Looper.getMainLooper()).idle() }, condition)

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The row at position of the RecyclerView id, laid out. */
fun tile(activity: Activity, id: Int, position: Int): View {
    // Drains pending layout so the holder exists; an unbound position fails with a
    // NullPointerException.
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
}

/** Types query into the place search screen and waits for its suggestions. */
fun type(search: LocationActivity, query: String): ListView {
    search.findViewById<EditText>(R.id.search).setText(query)
    val list = search.findViewById<ListView>(R.id.list)
    idleUntil { list.adapter.count > 0 }
    return list
}

/** Searches for query in the place search screen and picks the first suggestion. */
fun pick(search: LocationActivity, query: String) {
    type(search, query).performItemClick(null, 0, 0)
    idleUntil { search.isFinishing }
}

/** Starts the activity that from asked for, as Android would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    // Fails if the screen asked for a different activity.
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Starts the activity that from asked a result of, lets act work in it and hands its result back. */
fun <T : Activity> forResult(from: Activity, type: Class<T>, act: (T) -> Unit) {
    // Peeking leaves the intent queued for next, which takes it off; both must see the same
    // intent.
    val intent = shadowOf(from).peekNextStartedActivity()
    val activity = next(from, type)
    act(activity)
    // Hands back the code and data the activity set, as Android would deliver them to
    // onActivityResult.
    shadowOf(from).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
}

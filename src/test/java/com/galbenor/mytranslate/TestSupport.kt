/*
 * Gives the screen tests shared steps. launch starts an activity as the launcher would, and
 * onWorker and waitFor move work between threads and the main looper. The text, rows and
 * languageSheet helpers read views, and Microphone serves queued bytes to every AudioRecord once
 * installed before launch.
 */
package com.galbenor.mytranslate

import android.app.Activity
import android.content.Intent
import android.media.AudioRecord
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord

/** Starts activityClass as the launcher would. */
fun <T : Activity> launch(activityClass: Class<T>): ActivityController<T> =
    Robolectric.buildActivity(activityClass, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

/** Runs block off the main thread, where Room allows queries, and returns its result. */
fun <T> onWorker(block: () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps a failure on the worker and getOrThrow rethrows it here; join makes the
    // result visible before it is read.
    Thread { result = runCatching(block) }.apply { start() }.join()
    return result!!.getOrThrow()
}

/** Runs the main looper until condition holds, as the app's threads post to it. */
fun waitFor(condition: () -> Boolean) {
    // After ten seconds, check throws IllegalStateException with the message timed out, failing
    // the test.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Sleeping gives the app's threads time to post before the looper is drained.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The laid-out children of a list. */
fun RecyclerView.rows(): List<View> {
    // Measuring and laying out at a fixed 480 by 1600 makes the list create its children; only
    // rows that fit in that area are returned.
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 1600)
    return (0 until childCount).map(::getChildAt)
}

/** The open language sheet: its selected tab, and the rows of its list. */
fun languageSheet(activity: AppCompatActivity): Pair<Int, List<View>> {
    // Idling commits the dialog's fragment transaction so its view exists; !! fails the test when
    // no sheet is shown.
    shadowOf(Looper.getMainLooper()).idle()
    val sheet = activity.supportFragmentManager.findFragmentByTag("language")!!.requireView()
    val list = sheet.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0) as RecyclerView
    return sheet.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition to list.rows()
}

/**
 * The microphone of Robolectric's AudioRecord: speak queues seconds of 16 kHz 16-bit speech; once
 * it has all been read, reads wait for more, as a real one would.
 */
object Microphone : ShadowAudioRecord.AudioRecordSource {
    /**
     * Atomic because speak runs on the test thread while the recorder's thread reads.
     */
    private val queued = AtomicInteger()
    @Volatile
    var record: AudioRecord? = null

    fun install() {
        // Resets state between tests. The provider remembers each new AudioRecord and makes it
        // read from this source.
        queued.set(0)
        record = null
        ShadowAudioRecord.setSourceProvider { record = it; this }
    }

    fun speak(seconds: Double) {
        // There are 16 000 samples of 2 bytes per second, so speak(0.4) queues 12 800 bytes.
        queued.addAndGet((seconds * 32000).toInt())
    }

    val isHeard get() = queued.get() == 0

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val read = minOf(sizeInBytes, queued.get())
        // With nothing queued, it sleeps 2 ms and returns 0, so a reading loop polls rather than
        // spinning at full speed.
        if (read == 0) Thread.sleep(2)
        for (i in 0 until read) audioData[offsetInBytes + i] = (i % 64).toByte()
        queued.addAndGet(-read)
        return read
    }
}

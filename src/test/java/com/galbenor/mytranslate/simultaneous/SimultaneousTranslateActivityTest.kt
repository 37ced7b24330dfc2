/*
 * Tests the simultaneous screen under Robolectric, with Microphone as the audio source. Each test
 * launches the screen, clicks its buttons, queues speech and waits on the main looper for the
 * expected texts. Texts read [language code] N s of speech, so each one tells which language and
 * how much audio produced it. The tests cover live and finished sentences, a swap mid-sentence,
 * the target picker, and releasing the recorder and SCO receiver on destroy.
 */
package com.galbenor.mytranslate.simultaneous

import android.content.Intent
import android.media.AudioManager
import android.media.AudioRecord
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.galbenor.mytranslate.Microphone
import com.galbenor.mytranslate.R
import com.galbenor.mytranslate.languageSheet
import com.galbenor.mytranslate.launch
import com.galbenor.mytranslate.text
import com.galbenor.mytranslate.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimultaneousTranslateActivityTest {
    private lateinit var controller: ActivityController<SimultaneousTranslateActivity>
    private lateinit var activity: SimultaneousTranslateActivity

    @Before
    fun setUp() {
        // Installed before launch so the provider is in place when the screen creates its
        // AudioRecord.
        Microphone.install()
        controller = launch(SimultaneousTranslateActivity::class.java)
        activity = controller.get()
    }

    /** Stops the recorder, which would otherwise go on reading after the test. */
    @After
    fun tearDown() {
        // The destroy test has already destroyed the activity, so it is not destroyed twice.
        if (!activity.isDestroyed) controller.destroy()
    }

    private fun results(): List<String> {
        // Results are TextViews inside the scroll view's LinearLayout, newest sentence first, with
        // the source line above the target line.
        val list = activity.findViewById<ScrollView>(R.id.scroll_result).getChildAt(0) as LinearLayout
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun recordingShowsLiveTextsAndPutsEachFinishedSentenceOnTop() {
        click(R.id.record)
        assertEquals("Stop", activity.text(R.id.record))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.input).visibility)
        // 3.4 s of speech is expected to end one 3.0 s sentence, listed in both languages, and to
        // leave 0.4 s as live text.
        Microphone.speak(3.4)

        waitFor { activity.text(R.id.input_first) == "[zh-CHS] 0.4 s of speech" }
        assertEquals("[en] 0.4 s of speech", activity.text(R.id.input_second))
        assertEquals(listOf("[zh-CHS] 3.0 s of speech", "[en] 3.0 s of speech"), results())
        // Stopping finishes the live 0.4 s sentence. Four results are two sentences of two lines
        // each, the newest on top.
        click(R.id.record)
        waitFor { results().size == 4 }
        assertEquals(listOf("[zh-CHS] 0.4 s of speech", "[en] 0.4 s of speech"), results().take(2))
        assertEquals("Start to record", activity.text(R.id.record))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.input).visibility)
    }

    @Test
    fun swapRestartsRecognitionWithTheNewPair() {
        click(R.id.record)
        Microphone.speak(1.0)
        waitFor { activity.text(R.id.input_first) == "[zh-CHS] 1.0 s of speech" }
        // Swapping mid-sentence is expected to put the sentence in progress into the results as
        // two lines. Recognition then restarts with English as the source.
        click(R.id.exchangeLan)

        assertEquals(listOf("English", "Chinese"), listOf(activity.text(R.id.fromLan), activity.text(R.id.toLan)))
        waitFor { results().size == 2 }
        Microphone.speak(0.6)
        waitFor { activity.text(R.id.input_first) == "[en] 0.6 s of speech" }
        assertEquals("[zh-CHS] 0.6 s of speech", activity.text(R.id.input_second))
    }

    @Test
    fun targetPickerOffersTheFullListAndThePickIsRecognizedNext() {
        click(R.id.toLan)
        val (tab, rows) = languageSheet(activity)

        // Tab 1 is the target tab. English, the current target, is the first of eight rows and
        // carries the check mark.
        assertEquals(1, tab)
        assertEquals(8, rows.size)
        assertEquals("English", rows[0].text(R.id.content))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.check).visibility)
        rows.first { it.text(R.id.content) == "French" }.performClick()
        assertEquals("French", activity.text(R.id.toLan))
        click(R.id.record)
        Microphone.speak(0.2)
        waitFor { activity.text(R.id.input_second) == "[fr] 0.2 s of speech" }
    }

    @Test
    fun bannerLoadsAndRecognitionAndRecorderAreReleasedOnDestroy() {
        assertEquals("Ad", activity.text(R.id.adView))
        click(R.id.record)
        // Waits until recording has created its AudioRecord, so there is a record to check after
        // destroy.
        waitFor { Microphone.record != null }
        val scoUpdates = Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Counts the SCO receivers before destroy; destroy must remove exactly one.
        val receivers = app.getReceiversForIntent(scoUpdates).size
        controller.destroy()

        assertEquals(AudioRecord.STATE_UNINITIALIZED, Microphone.record!!.state)
        assertEquals(receivers - 1, app.getReceiversForIntent(scoUpdates).size)
    }
}

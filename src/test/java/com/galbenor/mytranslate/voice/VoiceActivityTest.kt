package com.galbenor.mytranslate.voice

import android.media.AudioRecord
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.galbenor.mytranslate.Microphone
import com.galbenor.mytranslate.MyApplication
import com.galbenor.mytranslate.R
import com.galbenor.mytranslate.languageSheet
import com.galbenor.mytranslate.launch
import com.galbenor.mytranslate.model.MyLanguage
import com.galbenor.mytranslate.onWorker
import com.galbenor.mytranslate.rows
import com.galbenor.mytranslate.text
import com.galbenor.mytranslate.voice.db.Item
import com.galbenor.mytranslate.waitFor
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoiceActivityTest {
    /**
     * Filled by the create listener in setUp, one entry per MediaPlayer built. An empty list means
     * nothing was read aloud.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        Microphone.install()
        // Every data source gets a length of 1000 ms and no preparation delay, so players prepare
        // without further setup.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    /**
     * Put the rows in before open() so the activity starts with them as its history.
     */
    private fun store(vararg items: Item) = onWorker { items.forEach { MyApplication.db!!.itemDao().insert(it) } }

    private fun open() = launch(VoiceActivity::class.java).get()

    /** Taps a read button, speaks into it, does meanwhile, taps it again and waits for the answer. */
    private fun speak(activity: VoiceActivity, button: Int, seconds: Double, meanwhile: () -> Unit = {}) {
        activity.findViewById<View>(button).performClick()
        Microphone.speak(seconds)
        waitFor { Microphone.isHeard }
        meanwhile()
        activity.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensWithChineseToEnglishAndTheStoredHistory() {
        // A stored side-1 row, which the activity must load into values when it opens.
        store(Item("早上好", "good morning\n", true))
        val activity = open()

        // Each read button is labelled with the language that side speaks, and the default pair is
        // Chinese to English.
        assertEquals(listOf("Chinese", "English", "Chinese", "English"),
            listOf(R.id.fromLan, R.id.toLan, R.id.read1, R.id.read2).map(activity::text))
        waitFor { activity.values.isNotEmpty() }
        assertEquals("good morning\n", activity.values.single().to)
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.materialToolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun side1TranslatesStoresAndReadsAloudWithAutoRead() {
        val activity = open()
        // Set after the activity is open, so the flag must be honoured when the answer arrives and
        // not only at launch.
        MyApplication.autoRead = true
        activity.findViewById<View>(R.id.read1).performClick()
        assertEquals("Stop", activity.text(R.id.read1))
        // While side 1 records, side 2 is disabled so that only one recording runs at a time.
        assertFalse(activity.findViewById<View>(R.id.read2).isEnabled)
        Microphone.speak(1.5)
        waitFor { Microphone.isHeard }
        activity.findViewById<View>(R.id.read1).performClick()

        waitFor { activity.values.isNotEmpty() }
        val item = Item("[zh-CHS] 1.5 s of speech", "[en] 1.5 s of speech\n", true)
        assertEquals(listOf(item), activity.values)
        // The database gives the first stored row id 1. The in-memory item keeps the Item
        // constructor's default id.
        assertEquals(listOf(item.copy(id = 1)), onWorker { MyApplication.db!!.itemDao().getAll() })
        assertEquals("Chinese", activity.text(R.id.read1))
        assertTrue(activity.findViewById<View>(R.id.read2).isEnabled)
        // With autoRead on, exactly one player is created; it plays the activity's speakUrl and
        // has been started.
        assertEquals(DataSource.toDataSource(activity.speakUrl), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }

    @Test
    fun side2TranslatesTheOtherWayAndIsNotReadWithoutAutoRead() {
        val activity = open()
        speak(activity, R.id.read2, 1.0)

        waitFor { activity.values.isNotEmpty() }
        // Side 2 reverses the pair, en to zh-CHS, and marks the row false.
        assertEquals(Item("[en] 1.0 s of speech", "[zh-CHS] 1.0 s of speech\n", false), activity.values.single())
        // This test never sets autoRead, so no player is created.
        assertTrue(players.isEmpty())
    }

    @Test
    fun anEmptyRecordingIsReportedAndNotListed() {
        val activity = open()
        speak(activity, R.id.read1, 0.0)

        assertEquals("Translation failed: no audio", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.values.isEmpty())
    }

    @Test
    fun aHistoryRowIsReadOnceAtATimeAndAnEmptyOneNotAtAll() {
        // The first row has an empty translation, so reading it must not start synthesis at all.
        store(Item("…", "", true), Item("早上好", "good morning\n", true))
        val activity = open()
        waitFor { activity.values.size == 2 }
        val (empty, row) = activity.findViewById<RecyclerView>(R.id.recycler_view).rows()

        empty.performClick()
        assertFalse(activity.isSynthesizing)
        row.performClick()
        // The second click comes while the first synthesis is still running and must be ignored,
        // so only one player appears.
        row.performClick()
        waitFor { !activity.isSynthesizing }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(1, players.size)
        val file = File(activity.filesDir, "abc")
        assertEquals(DataSource.toDataSource(file.path), players.single().dataSource)
    }

    @Test
    fun swapExchangesTheLanguages() {
        val activity = open()
        activity.findViewById<View>(R.id.exchangeLan).performClick()

        assertEquals(listOf("English", "Chinese", "English", "Chinese"),
            listOf(R.id.fromLan, R.id.toLan, R.id.read1, R.id.read2).map(activity::text))
        // The swap changes the language codes as well as the labels.
        assertEquals("en", activity.fromLanguage.code)
        assertEquals("zh-CHS", activity.toLanguage.code)
    }

    @Test
    fun aSwapDuringARecordingLeavesThatRecordingsDirection() {
        val activity = open()
        // The swap happens between the start and the stop of a recording, yet the row keeps the
        // zh-CHS to en direction and side-1 flag it started with.
        speak(activity, R.id.read1, 1.0) { activity.findViewById<View>(R.id.exchangeLan).performClick() }

        waitFor { activity.values.isNotEmpty() }
        assertEquals(Item("[zh-CHS] 1.0 s of speech", "[en] 1.0 s of speech\n", true), activity.values.single())
    }

    @Test
    fun aSheetThatRotationRecreatesClosesAndANewOneStillPicks() {
        val controller = launch(VoiceActivity::class.java)
        controller.get().findViewById<View>(R.id.toLan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity must not bring back the sheet tagged "language" that was open
        // before rotation.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("language"))

        activity.findViewById<View>(R.id.toLan).performClick()
        // Index 2 of the sheet's rows is Japanese, following the order checked in the next test.
        languageSheet(activity).second[2].performClick()
        assertEquals("Japanese", activity.text(R.id.read2))
    }

    @Test
    fun languageButtonOpensTheVoiceListAndAPickSetsThatSide() {
        val activity = open()
        activity.findViewById<View>(R.id.fromLan).performClick()
        val (tab, rows) = languageSheet(activity)

        assertEquals(0, tab)
        // On the source tab only the current language, Chinese, shows its check mark.
        assertEquals(listOf("Chinese", "English", "Japanese", "Korean"), rows.map { it.text(R.id.content) })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.check).visibility })
        rows[2].performClick()
        // Idling lets the pick reach the activity and the sheet close before the asserts run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MyLanguage("Japanese", "ja"), activity.fromLanguage)
        assertEquals("Japanese", activity.text(R.id.fromLan))
        assertEquals("Japanese", activity.text(R.id.read1))
        assertNull(activity.supportFragmentManager.findFragmentByTag("language"))
    }

    @Test
    fun longPressOnRead2OpensThePickerOnTheTargetTab() {
        val activity = open()
        // A long press returns true when it is consumed. It opens the sheet on tab 1, the target
        // side.
        assertTrue(activity.findViewById<View>(R.id.read2).performLongClick())
        val (tab, rows) = languageSheet(activity)

        assertEquals(1, tab)
        assertEquals("English", rows[0].text(R.id.content))
        // On this tab the list starts with English, and rows[3] is Korean.
        rows[3].performClick()
        assertEquals(MyLanguage("Korean", "ko"), activity.toLanguage)
        assertEquals("Korean", activity.text(R.id.read2))
    }

    @Test
    fun bannerLoadsAndTheRecorderIsReleasedOnDestroy() {
        val controller = launch(VoiceActivity::class.java)
        assertEquals("Ad", controller.get().text(R.id.adView))
        controller.get().findViewById<View>(R.id.read1).performClick()
        controller.destroy()
        assertEquals(AudioRecord.STATE_UNINITIALIZED, Microphone.record!!.state)
    }
}

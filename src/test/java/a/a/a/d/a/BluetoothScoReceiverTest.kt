/*
 * Tests the Bluetooth SCO path under Robolectric. setUp starts speech recognition as the app does,
 * finds the single receiver it registered for SCO broadcasts and keeps that receiver's ScoManager.
 * Helpers send link and SCO broadcasts, then drain the main looper so the receiver has run before
 * each check.
 */
package a.a.a.d.a

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.Parcel
import com.youdao.ydasr.ASRParams
import com.youdao.ydasr.AsrListener
import com.youdao.ydasr.AsrManager
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class BluetoothScoReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audioManager = app.getSystemService(AudioManager::class.java)
    private val heard = mutableListOf<String>()
    private lateinit var scoManager: ScoManager

    /** Recognition as the simultaneous screen starts it, with a listener that notes its calls. */
    @Before
    fun setUp() {
        // A dynamic proxy implements every AsrListener method by recording its name, so the tests
        // see which callbacks fired and in what order.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AsrListener::class.java)) { _, method, _ ->
            heard += method.name
        } as AsrListener
        AsrManager.getInstance(app, "key", ASRParams.Builder().build(), listener)
        // single() fails setup unless exactly one receiver listens for SCO updates.
        val receiver = shadowOf(app).getReceiversForIntent(Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)).single()
        scoManager = (receiver as BluetoothScoReceiver).scoManager
    }

    private fun connect(deviceClass: Int) {
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // BluetoothClass has no public constructor, so one is read from a parcel holding only the
        // class value; setDataPosition rewinds the parcel before reading.
        val parcel = Parcel.obtain()
        parcel.writeInt(deviceClass)
        parcel.setDataPosition(0)
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
        send(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    private fun sco(state: Int) =
        send(Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state))

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Broadcasts are delivered on the main looper; idling runs them before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun headsetStartsScoAndScoChangesReachTheRecognitionListener() {
        // A hands-free device counts as a headset: the timer runs and communication mode is set.
        connect(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
        assertTrue(scoManager.isTimerRunning)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.mode)

        // SCO connecting clears both flags, ending the retries.
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED)
        assertFalse(scoManager.isScoPending)
        assertFalse(scoManager.isTimerRunning)
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
        assertEquals(listOf("onBluetoothAudioConnected", "onBluetoothAudioDisconnected"), heard)
    }

    @Test
    fun otherDevicesAndADisconnectWhileStartingAreIgnored() {
        // A laptop starts no timer and leaves the mode normal.
        connect(BluetoothClass.Device.COMPUTER_LAPTOP)
        assertFalse(scoManager.isTimerRunning)
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)

        connect(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
        // This disconnect comes while SCO is still pending, and it is not passed on to the
        // listener.
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
        assertTrue(heard.isEmpty())
    }

    @Test
    fun aTimerThatRunsOutResetsTheAudioMode() {
        connect(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
        // Idling a second past the timeout lets the timer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScoManager.SCO_TIMEOUT + 1000))

        assertFalse(scoManager.isTimerRunning)
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
    }
}

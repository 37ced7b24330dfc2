/*
 * Prepares Bluetooth SCO audio. Construction registers one BluetoothScoReceiver on the application
 * context. startTimer switches to communication mode, raises both flags and starts a ScoTimer, and
 * cancelTimer stops it. The receiver and the timer are both handed this manager, and release ends
 * its life.
 */
package a.a.a.d.a

import a.a.a.ScoListener
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager

/**
 * Routes recognition audio through a Bluetooth headset. While it lives, a BluetoothScoReceiver
 * reports headset and SCO changes to listener; when a headset connects, startTimer retries
 * startBluetoothSco until SCO connects or the time runs out.
 */
class ScoManager(context: Context, val listener: ScoListener) {
    private val context = context.applicationContext
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Set by startTimer and cleared once SCO connects.
     */
    var isScoPending = false
    var isTimerRunning = false
    private var timer: ScoTimer? = null
    private val receiver = BluetoothScoReceiver(this)

    init {
        val filter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        this.context.registerReceiver(receiver, filter)
    }

    fun startTimer() {
        // While a timer runs, further calls change nothing, not even the audio mode.
        if (isTimerRunning) return
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        isScoPending = true
        isTimerRunning = true
        timer = ScoTimer(this, SCO_TIMEOUT, SCO_RETRY_INTERVAL).also { it.start() }
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
        isTimerRunning = false
    }

    fun release() {
        cancelTimer()
        // A second release would unregister the receiver again, which Android rejects with
        // IllegalArgumentException.
        context.unregisterReceiver(receiver)
    }

    companion object {
        const val SCO_TIMEOUT = 10_000L
        const val SCO_RETRY_INTERVAL = 1_000L
    }
}

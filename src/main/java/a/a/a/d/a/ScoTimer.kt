/*
 * A CountDownTimer bound to a ScoManager: each tick asks the AudioManager to start Bluetooth SCO,
 * logging instead of throwing on failure, and finishing clears isTimerRunning and restores
 * MODE_NORMAL.
 */
package a.a.a.d.a

import a.a.a.a.a.Logger
import android.media.AudioManager
import android.os.CountDownTimer

class ScoTimer(val scoManager: ScoManager, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        scoManager.isTimerRunning = false
        scoManager.audioManager.mode = AudioManager.MODE_NORMAL
    }

    override fun onTick(millisUntilFinished: Long) {
        try {
            scoManager.audioManager.startBluetoothSco()
        } catch (throwable: Throwable) {
            Logger.log("startBluetoothSco throwable")
        }
    }
}

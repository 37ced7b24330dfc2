/*
 * Turns Bluetooth connection broadcasts and SCO audio-state broadcasts into calls on the shared
 * ScoManager: its timer, its isScoPending flag, its AudioManager and its listener. An ACL connect
 * from a wearable headset, hands-free or headphone device starts the timer and reports
 * onConnected, while any ACL disconnect cancels the timer and reports onDisconnected. SCO state
 * updates are read against isScoPending, and the connected branch clears that flag, so a later
 * disconnect is acted on.
 */
package a.a.a.d.a

import a.a.a.a.a.Logger
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class BluetoothScoReceiver(val scoManager: ScoManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // bluetoothClass may be null; the safe call then yields a null class, which
                // matches none of the three audio classes, so nothing is started or reported.
                val deviceClass = device.bluetoothClass?.deviceClass
                if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                    scoManager.startTimer()
                    scoManager.listener.onConnected()
                }
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                scoManager.cancelTimer()
                scoManager.listener.onDisconnected()
            }
            AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                // An update without the extra reads as ERROR, which is ignored, as is CONNECTING.
                when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR)) {
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                        // While SCO is still pending, a DISCONNECTED state is skipped entirely:
                        // neither stopBluetoothSco nor onScoDisconnected runs.
                        if (!scoManager.isScoPending) {
                            if (scoManager.audioManager.isBluetoothScoOn) {
                                try {
                                    scoManager.audioManager.stopBluetoothSco()
                                } catch (throwable: Throwable) {
                                    Logger.log("stopBluetoothSco throwable")
                                }
                            }
                            scoManager.listener.onScoDisconnected()
                        }
                    }
                    AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                        if (scoManager.isScoPending) {
                            scoManager.cancelTimer()
                            scoManager.isScoPending = false
                        }
                        scoManager.listener.onScoConnected()
                    }
                }
            }
        }
    }
}

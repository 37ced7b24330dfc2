/*
 * Groups headset events into two connect/disconnect pairs; ScoManager exposes its implementation
 * as the public listener property.
 */
package a.a.a

/**
 * Bluetooth headset events that ScoManager's BluetoothScoReceiver reports: the headset link, and
 * the SCO audio channel over it.
 */
interface ScoListener {
    fun onConnected()
    fun onDisconnected()
    fun onScoConnected()
    fun onScoDisconnected()
}

/*
 * Sends debug messages to Logcat under the ScoManager tag.
 */
package a.a.a.a.a

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("ScoManager", message)
    }
}

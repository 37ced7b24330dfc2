/*
 * Only logs playback outcomes, at debug level on finish and warning level on failure.
 */
package com.galbenor.mytranslate.voice

import android.util.Log

class PlayVoiceListener : AudioMgr.PlayListener {
    override fun onFinish() {
        Log.d(TAG, "voice played")
    }

    override fun onError() {
        Log.w(TAG, "voice could not be played")
    }

    companion object {
        private const val TAG = "PlayVoiceListener"
    }
}

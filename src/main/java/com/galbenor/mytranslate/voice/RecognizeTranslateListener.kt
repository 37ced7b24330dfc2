/*
 * Turns each speech translation result into an Item marked with the speaking side. It saves the
 * item on a worker thread and lists it through the main handler, and shows errors as a toast.
 */
package com.galbenor.mytranslate.voice

import android.widget.Toast
import com.galbenor.mytranslate.MyApplication
import com.galbenor.mytranslate.voice.db.Item
import com.youdao.sdk.ydonlinetranslate.SpeechTranslateListener
import com.youdao.sdk.ydonlinetranslate.SpeechTranslateResult

/**
 * Stores and lists each translated recording, keeps its speech URL for playVoice, and plays it
 * right away when auto-read is on.
 */
class RecognizeTranslateListener(private val activity: VoiceActivity) : SpeechTranslateListener {
    override fun onResult(result: SpeechTranslateResult) {
        val item = Item(result.query, activity.getResult(result.translations), activity.isFromFrom)
        // The insert runs on its own thread, off the main thread, where Room refuses queries by
        // default.
        Thread {
            MyApplication.db?.itemDao()?.insert(item)
            activity.mHandler.post {
                // A new list replaces values. The listed item keeps id 0, since the generated id
                // is not read back.
                activity.values = activity.values + item
                activity.adapter?.values = activity.values
            }
        }.start()
        activity.speakUrl = result.speakUrl
        if (MyApplication.autoRead) {
            activity.playVoice()
        }
    }

    override fun onError(message: String) {
        Toast.makeText(activity, "Translation failed: $message", Toast.LENGTH_SHORT).show()
    }
}

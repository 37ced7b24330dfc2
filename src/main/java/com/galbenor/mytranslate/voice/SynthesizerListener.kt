/*
 * Receives synthesis outcomes, and both clear isSynthesizing first. A result file is then played
 * through AudioMgr, replacing any voice already playing, and an error becomes a toast.
 */
package com.galbenor.mytranslate.voice

import android.widget.Toast
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizerListener

/**
 * Plays each synthesized file. Either way, the screen may synthesize again.
 */
class SynthesizerListener(private val activity: VoiceActivity) : YoudaoSpeechSynthesizerListener {
    override fun onResult(filePath: String) {
        activity.isSynthesizing = false
        AudioMgr.startPlayVoice(filePath, PlayVoiceListener())
    }

    override fun onError(message: String) {
        activity.isSynthesizing = false
        Toast.makeText(activity, "Speech failed: $message", Toast.LENGTH_SHORT).show()
    }
}

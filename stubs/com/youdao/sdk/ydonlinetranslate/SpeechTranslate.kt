/*
 * Stand-in for the translation SDK's speech translation, a cloud service that can't be had here.
 * It decodes the WAV it is given; the "recognized" text and its translation tell the languages and
 * the length of the speech, and the speech of the translation is a tone of that length written to
 * a file. Answers come on the main thread.
 */
package com.youdao.sdk.ydonlinetranslate

import android.os.Handler
import android.os.Looper
import com.youdao.audio.common.Wav
import com.youdao.sdk.app.Language
import java.io.File
import java.util.Base64

class SpeechTranslateParameters(val from: Language, val to: Language, val rate: Int) {
    class Builder {
        private var from = Language("")
        private var to = Language("")
        private var rate = 16000

        fun source(source: String) = this
        fun from(language: Language) = apply { from = language }
        fun to(language: Language) = apply { to = language }
        fun rate(rate: Int) = apply { this.rate = rate }
        fun voice(voice: String) = this
        fun timeout(millis: Int) = this
        fun build() = SpeechTranslateParameters(from, to, rate)
    }
}

class SpeechTranslateResult(val query: String, val translations: List<String>, val speakUrl: String)

interface SpeechTranslateListener {
    fun onResult(result: SpeechTranslateResult)
    fun onError(message: String)
}

class SpeechTranslate private constructor(private val parameters: SpeechTranslateParameters) {
    fun lookup(base64Audio: String, requestId: String, listener: SpeechTranslateListener) {
        Handler(Looper.getMainLooper()).post {
            val pcm = Wav.pcm(Base64.getDecoder().decode(base64Audio))
            if (pcm.isEmpty()) {
                listener.onError("no audio")
                return@post
            }
            val seconds = pcm.size / (2.0 * parameters.rate)
            val speech = Wav.writeTone(File.createTempFile("speech_", ".wav"), seconds)
            listener.onResult(SpeechTranslateResult(Wav.describe(parameters.from.code, seconds),
                listOf(Wav.describe(parameters.to.code, seconds)), speech.absolutePath))
        }
    }

    companion object {
        fun getInstance(parameters: SpeechTranslateParameters) = SpeechTranslate(parameters)
    }
}

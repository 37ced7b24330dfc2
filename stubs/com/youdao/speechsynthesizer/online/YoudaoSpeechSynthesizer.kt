/*
 * Stand-in for the translation SDK's speech synthesis, a cloud service that can't be had here:
 * the "speech" is a tone written to filePath/fileName, a tenth of a second a character at speed 1.
 * Answers come on the main thread.
 */
package com.youdao.speechsynthesizer.online

import android.os.Handler
import android.os.Looper
import com.youdao.audio.common.Wav
import java.io.File

class YoudaoSpeechSynthesizerParameters(val speed: Float, val filePath: String, val fileName: String) {
    class Builder {
        private var speed = 1f
        private var filePath = ""
        private var fileName = ""

        fun source(source: String) = this
        fun timeout(millis: Int) = this
        fun lanType(lanType: String) = this
        fun voice(voice: String) = this
        fun speed(speed: Float) = apply { this.speed = speed }
        fun volume(volume: Float) = this
        fun filePath(filePath: String) = apply { this.filePath = filePath }
        fun fileName(fileName: String) = apply { this.fileName = fileName }
        fun build() = YoudaoSpeechSynthesizerParameters(speed, filePath, fileName)
    }
}

interface YoudaoSpeechSynthesizerListener {
    fun onResult(filePath: String)
    fun onError(message: String)
}

class YoudaoSpeechSynthesizer private constructor(private val parameters: YoudaoSpeechSynthesizerParameters) {
    fun synthesizeAndCache(text: String, listener: YoudaoSpeechSynthesizerListener, requestId: String) {
        Handler(Looper.getMainLooper()).post {
            if (text.isEmpty()) {
                listener.onError("no text")
            } else {
                val file = File(parameters.filePath, parameters.fileName)
                listener.onResult(Wav.writeTone(file, text.length * 0.1 / parameters.speed).absolutePath)
            }
        }
    }

    companion object {
        fun getInstance(parameters: YoudaoSpeechSynthesizerParameters) = YoudaoSpeechSynthesizer(parameters)
    }
}

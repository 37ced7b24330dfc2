/*
 * Stand-in for the translation SDK's streaming recognition, a cloud service that can't be had here.
 * The audio inserted (16 kHz, 16-bit mono) is "recognized" as text that tells the language pair and
 * the length of the sentence under way; every sentenceTimeout of audio finishes a sentence, and so
 * does stop. Calls are handled in order on the main thread, where the listener hears of them.
 * It owns the Bluetooth headset routing, whose SCO changes reach the listener.
 */
package com.youdao.ydasr

import a.a.a.ScoListener
import a.a.a.d.a.ScoManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.youdao.audio.common.Wav
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode

class ASRParams(val sentenceTimeout: Long) {
    class Builder {
        private var sentenceTimeout = 3000L

        fun transPattern(transPattern: String) = this
        fun timeoutStart(millis: Long) = this
        fun timeoutEnd(millis: Long) = this
        fun sentenceTimeout(millis: Long) = apply { sentenceTimeout = millis }
        fun connectTimeout(millis: Long) = this
        fun isWaitServerDisconnect(wait: Boolean) = this
        fun build() = ASRParams(sentenceTimeout)
    }
}

interface AsrListener {
    fun onAsrStart()
    fun onAsrNext(result: AsrResult, isSentence: Boolean)
    fun onAsrError(errorCode: AsrResultCode)
    fun onAsrStop()
    fun onAsrRestart()
    fun onAsrReconnecting()
    fun onAsrVolumeChange(db: Float)
    fun onAsrSilentStart()
    fun onAsrSilentEnd()
    fun onBluetoothAudioConnected()
    fun onBluetoothAudioDisconnected()
}

class AsrManager private constructor(context: Context, private val params: ASRParams, private val listener: AsrListener) {
    /** Whether the audio sent on is to get a WAV head; the stand-in sends nothing on. */
    var addWavHead = false
    private val main = Handler(Looper.getMainLooper())
    private var from = ""
    private var to = ""
    private var connected = false
    private var sentenceBytes = 0
    private val scoManager = ScoManager(context, object : ScoListener {
        override fun onConnected() {}
        override fun onDisconnected() {}
        override fun onScoConnected() = listener.onBluetoothAudioConnected()
        override fun onScoDisconnected() = listener.onBluetoothAudioDisconnected()
    })

    fun setASRLanguage(from: String, to: String) {
        main.post {
            this.from = from
            this.to = to
        }
    }

    fun startConnect() {
        main.post {
            connected = true
            sentenceBytes = 0
            listener.onAsrStart()
        }
    }

    fun insertAudioBytes(bytes: ByteArray) {
        main.post {
            if (connected) {
                sentenceBytes += bytes.size
                val isSentence = sentenceBytes >= params.sentenceTimeout * BYTES_PER_MILLISECOND
                listener.onAsrNext(result(), isSentence)
                if (isSentence) sentenceBytes = 0
            }
        }
    }

    fun stop() {
        main.post {
            if (connected && sentenceBytes > 0) listener.onAsrNext(result(), true)
            connected = false
            sentenceBytes = 0
            listener.onAsrStop()
        }
    }

    fun destroy() {
        main.post { connected = false }
        scoManager.release()
    }

    private fun result(): AsrResult {
        val seconds = sentenceBytes / (BYTES_PER_MILLISECOND * 1000.0)
        return AsrResult(AsrResult.Sentence(Wav.describe(from, seconds), Wav.describe(to, seconds)))
    }

    companion object {
        private const val BYTES_PER_MILLISECOND = 32

        fun getInstance(context: Context, appKey: String, params: ASRParams, listener: AsrListener) =
            AsrManager(context, params, listener)
    }
}

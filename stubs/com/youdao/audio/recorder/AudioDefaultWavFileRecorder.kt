/*
 * Stand-in for the translation SDK's audio recorder (not served here): records for real through
 * AudioRecord on its own thread, hands every chunk to the listener and writes the WAV file.
 * Silence detection is not stood in for: the app asks for none.
 */
package com.youdao.audio.recorder

import android.media.AudioRecord
import com.youdao.audio.common.AudioChunkWrapper
import com.youdao.audio.common.SilenceMode
import com.youdao.audio.common.Wav
import java.io.File
import java.io.RandomAccessFile

class AudioRecordConfig(val source: Int, val channel: Int, val rate: Int, val format: Int, val bufferSize: Int)

class SilenceDetectorConfig private constructor() {
    companion object {
        val NO_SILENCE_CONFIG = SilenceDetectorConfig()
    }
}

interface OnAudioRecordListener {
    fun onReady()
    fun onStart()
    fun onSilence(silenceTime: Long)
    fun onAudioFrameRecorded(audioChunkWrapper: AudioChunkWrapper)
    fun onStop()
    fun onError(i: Int)
    fun onRelease()
}

class AudioDefaultWavFileRecorder(
    private val config: AudioRecordConfig?,
    private val file: File,
    silenceConfig: SilenceDetectorConfig,
    silenceMode: SilenceMode,
    cacheDir: File,
    private val listener: OnAudioRecordListener
) {
    @Volatile
    private var recording = false
    private var thread: Thread? = null

    init {
        listener.onReady()
    }

    fun start() {
        val config = config ?: return listener.onError(ERROR_CONFIG)
        if (recording) return
        val record = AudioRecord(config.source, config.rate, config.channel, config.format, config.bufferSize)
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return listener.onError(ERROR_RECORD)
        }
        record.startRecording()
        recording = true
        listener.onStart()
        thread = Thread {
            RandomAccessFile(file, "rw").use { out ->
                out.setLength(0)
                out.write(Wav.header(0, config.rate))
                val buffer = ByteArray(config.bufferSize)
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    if (read > 0) {
                        out.write(buffer, 0, read)
                        listener.onAudioFrameRecorded(AudioChunkWrapper(buffer.copyOf(read)))
                    }
                }
                out.seek(0)
                out.write(Wav.header(out.length().toInt() - Wav.HEADER_SIZE, config.rate))
            }
            record.stop()
            record.release()
        }.apply { start() }
    }

    /** Stops recording once every chunk read has been handed on. */
    fun stop() {
        if (!recording) return
        recording = false
        thread?.join()
        listener.onStop()
    }

    fun release() {
        stop()
        listener.onRelease()
    }

    companion object {
        const val ERROR_CONFIG = 1
        const val ERROR_RECORD = 2
    }
}

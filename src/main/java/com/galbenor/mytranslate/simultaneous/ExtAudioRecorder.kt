/*
 * Captures microphone audio into a WAV file on a background thread. prepare creates the
 * AudioRecord, and start spawns a writer that loops reading buffers into the file. release then
 * clears the flag, joins the writer and frees the record, and these steps must run in that order.
 */
package com.galbenor.mytranslate.simultaneous

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records 16-bit mono PCM at the configured rate through AudioRecord into the output file, as a
 * WAV whose header is written on release, once the length is known. A failure reaches the
 * configured listener on the configured handler: 0 when recording cannot start, 1 when the file
 * cannot be written.
 */
class ExtAudioRecorder(private val configuration: AuditRecorderConfiguration) {
    interface RecorderListener {
        fun recordFailed(errorNo: Int)
    }

    private var outputFile: String? = null
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    /**
     * Volatile because release writes it on the caller's thread while the writer thread loops on
     * it.
     */
    @Volatile
    private var recording = false

    fun setOutputFile(path: String?) {
        outputFile = path
    }

    fun prepare() {
        val bufferSize = AudioRecord.getMinBufferSize(configuration.rate, CHANNEL, ENCODING)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, configuration.rate, CHANNEL, ENCODING, bufferSize)
    }

    fun start() {
        val record = audioRecord
        val path = outputFile
        // Without prepare or a path, or with a record the platform left uninitialized, nothing is
        // recorded.
        if (record == null || path == null || record.state != AudioRecord.STATE_INITIALIZED) {
            return fail(0)
        }
        record.startRecording()
        recording = true
        thread = Thread {
            try {
                RandomAccessFile(path, "rw").use { file ->
                    file.setLength(0)
                    // Reserves the 44 header bytes as zeros; the real header overwrites them once
                    // the data length is known.
                    file.write(ByteArray(HEADER_SIZE))
                    // A tenth of a second of 16-bit samples: at 16 000 Hz, 1 600 samples of 2
                    // bytes make 3 200 bytes.
                    val buffer = ByteArray(configuration.rate / 10 * 2)
                    while (recording) {
                        val read = record.read(buffer, 0, buffer.size)
                        if (read > 0) file.write(buffer, 0, read)
                    }
                    file.seek(0)
                    file.write(header((file.length() - HEADER_SIZE).toInt()))
                }
            } catch (e: IOException) {
                fail(1)
            }
        }.apply { start() }
    }

    /**
     * Stops recording, completes the file and frees the AudioRecord. Calling it again does nothing.
     */
    fun release() {
        recording = false
        // Joining first lets the writer finish the header before the record is stopped and
        // released under it.
        thread?.join()
        thread = null
        audioRecord?.run {
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) stop()
            release()
        }
        audioRecord = null
    }

    private fun fail(errorNo: Int) {
        configuration.handler?.post { configuration.recorderListener?.recordFailed(errorNo) }
    }

    private fun header(dataSize: Int): ByteArray {
        val rate = configuration.rate
        // Builds the standard 44-byte PCM WAV header in little-endian order. It holds the RIFF
        // size (36 plus data), a 16-byte fmt chunk, format 1 for PCM and one channel. Then come
        // the rate, a byte rate of rate × 2 (32 000 at 16 000 Hz), block align 2, 16 bits per
        // sample and the data size.
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataSize).array()
    }

    companion object {
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val HEADER_SIZE = 44
    }
}

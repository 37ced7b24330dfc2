/*
 * Stand-in for the translation SDK's audio types (not served here), with the WAV format that the
 * stand-ins under stubs/ read and write: 16-bit mono PCM behind a 44-byte header.
 */
package com.youdao.audio.common

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.sin

class AudioChunkWrapper(private val bytes: ByteArray) {
    fun toBytes() = bytes
}

enum class SilenceMode { SILENCE_MODE_WITHOUT_SILENCE_FRAME }

internal object Wav {
    const val HEADER_SIZE = 44

    fun header(dataSize: Int, rate: Int): ByteArray = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
        .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataSize).array()

    /** The PCM data behind a WAV header; bytes without one hold none. */
    fun pcm(bytes: ByteArray): ByteArray =
        if (bytes.size >= HEADER_SIZE && String(bytes, 0, 4) == "RIFF") bytes.copyOfRange(HEADER_SIZE, bytes.size) else ByteArray(0)

    /** What the stand-ins "hear" or "say" for a stretch of speech in a language. */
    fun describe(language: String, seconds: Double) = String.format(Locale.US, "[%s] %.1f s of speech", language, seconds)

    /** Writes a 440 Hz tone of the given length, standing in for spoken audio. */
    fun writeTone(file: File, seconds: Double, rate: Int = 16000): File {
        val samples = (seconds * rate).toInt()
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) data.putShort((8000 * sin(2 * Math.PI * 440 * i / rate)).toInt().toShort())
        file.parentFile?.mkdirs()
        file.writeBytes(header(samples * 2, rate) + data.array())
        return file
    }
}

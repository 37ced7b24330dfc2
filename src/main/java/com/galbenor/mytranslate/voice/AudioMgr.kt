/*
 * Keeps one MediaPlayer in a singleton. Each call releases the last player, builds a new one and
 * starts it asynchronously once prepared.
 */
package com.galbenor.mytranslate.voice

import android.media.MediaPlayer

/**
 * Plays one voice at a time: a new call stops the one playing.
 */
object AudioMgr {
    interface PlayListener {
        fun onFinish()
        fun onError()
    }

    private var player: MediaPlayer? = null

    /**
     * Plays url, a URL or a file path, and tells listener when it has finished or failed.
     */
    fun startPlayVoice(url: String?, listener: PlayListener) {
        player?.release()
        player = MediaPlayer().apply {
            setOnPreparedListener { it.start() }
            setOnCompletionListener { listener.onFinish() }
            setOnErrorListener { _, _, _ ->
                listener.onError()
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                // A null or unreadable url fails here; the player stays stored and is released by
                // the next call.
                listener.onError()
            }
        }
    }
}

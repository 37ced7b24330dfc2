/*
 * Immutable recorder settings, assembled through Builder; each setter returns the builder for
 * chaining until builder() creates the configuration.
 */
package com.galbenor.mytranslate.simultaneous

import android.os.Handler

/**
 * How an ExtAudioRecorder records: the sample rate, and the listener that hears of failures on
 * handler.
 */
class AuditRecorderConfiguration private constructor(
    val recorderListener: ExtAudioRecorder.RecorderListener?,
    val handler: Handler?,
    val rate: Int,
    val uncompressed: Boolean
) {
    class Builder {
        private var recorderListener: ExtAudioRecorder.RecorderListener? = null
        private var handler: Handler? = null
        /**
         * The defaults are 16 000 Hz and uncompressed. Listener and handler stay null unless set,
         * and without both ExtAudioRecorder reports no failures.
         */
        private var rate = 16000
        private var uncompressed = true

        fun recorderListener(listener: ExtAudioRecorder.RecorderListener) = apply { recorderListener = listener }
        fun handler(handler: Handler) = apply { this.handler = handler }
        fun rate(rate: Int) = apply { this.rate = rate }
        fun uncompressed(uncompressed: Boolean) = apply { this.uncompressed = uncompressed }
        /**
         * Each call makes a new configuration from the current values.
         */
        fun builder() = AuditRecorderConfiguration(recorderListener, handler, rate, uncompressed)
    }
}

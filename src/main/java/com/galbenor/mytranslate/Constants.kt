package com.galbenor.mytranslate

/**
 * Keys of the settings in the preferences file "com.galbenor.mytranslate".
 */
object Constants {
    const val AUTO_READ = "auto_read"
    const val VOLUME = "volume"
}

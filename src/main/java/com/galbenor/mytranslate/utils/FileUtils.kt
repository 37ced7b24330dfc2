/*
 * Reads a whole file into memory in one call.
 */
package com.galbenor.mytranslate.utils

import java.io.File

object FileUtils {
    /**
     * The whole file. A missing file throws FileNotFoundException.
     */
    fun getContent(path: String): ByteArray = File(path).readBytes()
}

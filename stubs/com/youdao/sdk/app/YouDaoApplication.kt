/*
 * Stand-in for the translation SDK's app setup (not served here): keeps the app key, encodes
 * audio as Base64 and names languages by their codes.
 */
package com.youdao.sdk.app

import android.content.Context
import java.util.Base64

object YouDaoApplication {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}

object EncryptHelper {
    /** Base64 of bytes; null gives "". */
    fun getBase64(bytes: ByteArray?): String = if (bytes == null) "" else Base64.getEncoder().encodeToString(bytes)
}

class Language(val code: String)

object LanguageUtils {
    fun getLangByCode(code: String?) = Language(code.orEmpty())
}

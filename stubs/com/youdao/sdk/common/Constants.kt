/* Stand-in for the translation SDK's constants (not served here). */
package com.youdao.sdk.common

object Constants {
    const val RATE_16000 = 16000
    const val VOICE_NEW = "new"
}

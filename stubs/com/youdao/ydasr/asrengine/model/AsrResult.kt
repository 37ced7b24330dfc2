/* Stand-in for the translation SDK's recognition results (not served here). */
package com.youdao.ydasr.asrengine.model

class AsrResult(val result: Sentence?) {
    class Sentence(val context: String, val tranContent: String)
}

class AsrResultCode(val code: Int, val des: String)

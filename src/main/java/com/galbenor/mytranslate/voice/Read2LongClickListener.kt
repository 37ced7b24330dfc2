/*
 * Long press opens the target tab; returning true consumes the press.
 */
package com.galbenor.mytranslate.voice

import android.view.View

class Read2LongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        showLanguagePicker(v.context as VoiceActivity, 1)
        return true
    }
}

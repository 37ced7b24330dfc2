/*
 * Long press opens the source tab; the view's context must be a VoiceActivity, or the cast throws.
 */
package com.galbenor.mytranslate.voice

import android.view.View

class Read1LongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        showLanguagePicker(v.context as VoiceActivity, 0)
        return true
    }
}

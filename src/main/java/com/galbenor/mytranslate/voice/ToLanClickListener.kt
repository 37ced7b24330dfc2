/*
 * Opens the voice screen's language dialog on the target tab.
 */
package com.galbenor.mytranslate.voice

import android.view.View

class ToLanClickListener(private val activity: VoiceActivity) : View.OnClickListener {
    override fun onClick(v: View?) = showLanguagePicker(activity, 1)
}

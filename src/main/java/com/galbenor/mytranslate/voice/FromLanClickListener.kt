/*
 * Opens the voice screen's language dialog on the source tab. The file's showLanguagePicker also
 * serves ToLanClickListener and both read-button long presses.
 */
package com.galbenor.mytranslate.voice

import android.view.View
import com.galbenor.mytranslate.ItemListDialogFragment

class FromLanClickListener(private val activity: VoiceActivity) : View.OnClickListener {
    override fun onClick(v: View?) = showLanguagePicker(activity, 0)
}

/**
 * Opens the voice language list on tab 0 (source) or 1 (target). A pick sets that language and
 * the texts of its language button and read button.
 */
internal fun showLanguagePicker(activity: VoiceActivity, tab: Int) {
    // Unlike the simultaneous screen's call, this one passes false as the dialog's fourth
    // argument.
    ItemListDialogFragment.newInstance(tab, activity.fromLanguage, activity.toLanguage, false) { from, to ->
        from?.let {
            activity.fromLanguage = it
            activity.fromLanButton?.text = it.name
            // Keeps read1 labelled with the source language, as read2 is with the target.
            activity.read1?.text = it.name
        }
        to?.let {
            activity.toLanguage = it
            activity.toLanButton?.text = it.name
            activity.read2?.text = it.name
        }
    }.show(activity.supportFragmentManager, "language")
}

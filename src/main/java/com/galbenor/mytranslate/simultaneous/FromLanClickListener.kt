/*
 * Opens the language dialog on the source tab when clicked; the top-level showLanguagePicker is
 * shared with ToLanClickListener.
 */
package com.galbenor.mytranslate.simultaneous

import android.view.View
import com.galbenor.mytranslate.ItemListDialogFragment

class FromLanClickListener(private val activity: SimultaneousTranslateActivity) : View.OnClickListener {
    override fun onClick(v: View?) = showLanguagePicker(activity, 0)
}

/**
 * Opens the full language list on tab 0 (source) or 1 (target). A pick sets that language and its
 * button's text; the next recognition starts with it.
 */
internal fun showLanguagePicker(activity: SimultaneousTranslateActivity, tab: Int) {
    // Both current languages go to the dialog. Its callback may pass null for either side, and a
    // null side stays unchanged, button text included.
    ItemListDialogFragment.newInstance(tab, activity.fromLanguage, activity.toLanguage) { from, to ->
        from?.let {
            activity.fromLanguage = it
            activity.fromLanButton?.text = it.name
        }
        to?.let {
            activity.toLanguage = it
            activity.toLanButton?.text = it.name
        }
    }.show(activity.supportFragmentManager, "language")
}

/*
 * Opens the same language dialog as FromLanClickListener, on the target tab.
 */
package com.galbenor.mytranslate.simultaneous

import android.view.View

class ToLanClickListener(private val activity: SimultaneousTranslateActivity) : View.OnClickListener {
    override fun onClick(v: View?) = showLanguagePicker(activity, 1)
}

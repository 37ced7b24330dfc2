/*
 * Queries all items on its own thread, then posts one list to both the activity and its adapter.
 */
package com.galbenor.mytranslate.voice

import com.galbenor.mytranslate.MyApplication

/**
 * Reads the stored history off the main thread and hands it to the screen's list.
 */
class InitDataRunnable(private val activity: VoiceActivity) : Runnable {
    override fun run() {
        // With no database yet, the screen keeps its current list.
        val items = MyApplication.db?.itemDao()?.getAll() ?: return
        activity.mHandler.post {
            activity.values = items
            activity.adapter?.values = items
        }
    }
}

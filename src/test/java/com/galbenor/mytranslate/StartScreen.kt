/*
 * Launches one screen, drains the main looper, prints the visible texts depth-first and renders
 * the window into a bitmap. NATIVE graphics mode lets root.draw paint real pixels.
 */
package com.galbenor.mytranslate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galbenor.mytranslate.simultaneous.SimultaneousTranslateActivity
import com.galbenor.mytranslate.voice.VoiceActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README, not a test: boots the app from the manifest, starts the screen
 * named by -Dscreen (voice or simultaneous) as a launcher would, prints its visible texts and
 * writes target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        val screen = System.getProperty("screen", "voice")
        // Any value but simultaneous, a typo included, falls back to the voice screen.
        val activityClass = if (screen == "simultaneous") SimultaneousTranslateActivity::class.java else VoiceActivity::class.java
        val activity = launch(activityClass).get()
        // Runs the work the screen posted while starting, before anything is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        printTexts(root)
        // The bitmap takes the laid-out decor size; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; use closes the stream after compressing.
        File("target/$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/$screen.png")
    }

    private fun printTexts(view: View) {
        // A view that is not visible hides its whole subtree, so none of its children are printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}

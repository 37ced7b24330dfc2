/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (the served
 * play-services-ads does not resolve): initializing answers at once, and a banner that loads
 * shows a plain "Ad" placeholder.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // This calls the listener at once on the caller's thread and passes no status. The real
        // SDK initializes in the background.
        listener.onInitializationComplete()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        gravity = Gravity.CENTER
        text = "Ad"
    }
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

/*
 * Stand-in for Google Mobile Ads' app-open ads, an ad service that is not rebuilt here: an ad
 * loads on the main thread, and showing it is over at once.
 */
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        // This reports dismissal at once and shows nothing. A real app-open ad is shown full
        // screen until it is closed.
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    abstract class AppOpenAdLoadCallback {
        abstract fun onAdLoaded(ad: AppOpenAd)
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(AppOpenAd()) }
        }
    }
}

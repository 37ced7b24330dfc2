/*
 * Keeps at most one loaded app-open ad. Construction registers lifecycle callbacks on the
 * application and starts a load, and a successful load stores the ad. The next activity start
 * takes the ad, clears it and shows it. Dismissal starts the next load, so no ad is held while one
 * is on screen.
 */
package com.galbenor.mytranslate.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads an app-open ad and shows it when one of the app's activities comes to the front. Once it
 * has been shown and dismissed, the next one is loaded.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null

    init {
        // Registered on the application, so every activity's start reaches this manager.
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        AppOpenAd.load(application, AD_UNIT_ID, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            })
    }

    override fun onActivityStarted(activity: Activity) {
        val ad = appOpenAd ?: return
        // Cleared before showing, so another activity start during the ad finds nothing to show.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fetchAd()
            }
        }
        ad.show(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID"
    }
}

/*
 * Runs process-wide setup when the app starts: it initializes the ads and YouDao SDKs, creates the
 * app-open ad manager, loads saved reading settings, builds the Room database and turns on Stetho
 * debugging. The results are stored in companion fields that other code reads through
 * MyApplication. Until onCreate has run, db stays null and autoRead and volumeRange keep their
 * defaults.
 */
package com.galbenor.mytranslate

import android.app.Application
import android.content.Context
import com.facebook.stetho.Stetho
import com.google.android.gms.ads.MobileAds
import androidx.room.Room
import com.galbenor.mytranslate.model.ConfigData
import com.galbenor.mytranslate.utils.AppOpenManager
import com.galbenor.mytranslate.voice.db.AppDatabase
import com.youdao.sdk.app.YouDaoApplication

class MyApplication : Application() {
    private var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(
            this
        ) {
        }
        appOpenManager = AppOpenManager(this)
        YouDaoApplication.init(this, APPKEY)
        val sharedPreferences = getSharedPreferences("com.galbenor.mytranslate", Context.MODE_PRIVATE);
        autoRead = sharedPreferences.getBoolean(Constants.AUTO_READ, false)
        // Falls back to 100 when no volume has been saved, matching the field default below.
        volumeRange = sharedPreferences.getFloat(Constants.VOLUME, 100f)
        // Room's build does not open the database here; the database named translate is opened on
        // first access.
        db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "translate").build()
        val initializerBuilder = Stetho.newInitializerBuilder(
            this
        )
        initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
        initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
        val initializer = initializerBuilder.build()
        Stetho.initialize(initializer)
    }

    companion object {
        var db: AppDatabase? = null
        val APPKEY = "YOUR_YOUDAO_APP_KEY"
        var autoRead: Boolean = false
        var volumeRange: Float = 100f
        var isLoadingConfig: Boolean = true
        @JvmStatic
        var config: ConfigData = ConfigData(
            "1",
            "1.0.0",
            0,
            "AndroidTranslate",
            "online_content",
            "US$39.99/Quarter",
            "US$39.99/Quarter",
            "Start a Free Trial For 3 Days"
        )
    }
}

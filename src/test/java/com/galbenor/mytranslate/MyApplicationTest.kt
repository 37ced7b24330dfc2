/*
 * Checks that MyApplication's onCreate copies stored settings into its static fields and opens a
 * working database.
 */
package com.galbenor.mytranslate

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.galbenor.mytranslate.voice.db.Item
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    @Test
    fun startReadsTheStoredSettingsAndOpensTheDatabase() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // Robolectric already ran onCreate when it created the application, so the settings are
        // written first and onCreate is called again.
        app.getSharedPreferences("com.galbenor.mytranslate", Context.MODE_PRIVATE).edit()
            .putBoolean(Constants.AUTO_READ, true).putFloat(Constants.VOLUME, 40f).commit()
        app.onCreate()

        assertEquals(true, MyApplication.autoRead)
        assertEquals(40f, MyApplication.volumeRange)
        val dao = MyApplication.db!!.itemDao()
        // Passing id 0 lets Room assign 1 to the first row, as the expected item states.
        onWorker { dao.insert(Item("hello", "你好\n", true)) }
        assertEquals(listOf(Item("hello", "你好\n", true, 1)), onWorker { dao.getAll() })
    }
}

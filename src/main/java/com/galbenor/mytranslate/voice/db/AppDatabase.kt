/*
 * Room database holding the Item table at schema version 1, with ItemDao for access.
 */
package com.galbenor.mytranslate.voice.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Item::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
}

/*
 * Room access to Item rows: read all in id order, or insert one.
 */
package com.galbenor.mytranslate.voice.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ItemDao {
    @Query("SELECT * FROM Item ORDER BY id")
    fun getAll(): List<Item>

    @Insert
    fun insert(item: Item)
}

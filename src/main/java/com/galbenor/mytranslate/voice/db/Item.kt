package com.galbenor.mytranslate.voice.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One translated utterance of the voice screen: the recognized text, its translation, and whether
 * the first side (read1) spoke it.
 */
@Entity
data class Item(
    val from: String,
    val to: String,
    val isFrom: Boolean,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)

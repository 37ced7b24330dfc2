package com.galbenor.mytranslate.model

/**
 * MyApplication.config builds its default with is_onlie set to 0.
 */
data class ConfigData(
    val id: String,
    val version: String,
    val is_onlie: Int,
    val app: String,
    val product_id: String,
    val describe: String,
    val button_desc: String,
    val button_desc_online: String
)

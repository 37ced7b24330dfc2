/*
 * Wraps a response carrying a code, a message and its ConfigData payload.
 */
package com.galbenor.mytranslate.model

data class Config(val code: String, val msg: String, val data: ConfigData)

/*
 * The voice screen's billing handler, inheriting every empty callback unchanged.
 */
package com.galbenor.mytranslate.voice

import com.galbenor.mytranslate.simultaneous.BillingHandler

class VoiceBillingHandler : BillingHandler()

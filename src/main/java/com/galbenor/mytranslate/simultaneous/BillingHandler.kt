/*
 * Implements every billing callback as a no-op, and is open so a screen's handler, such as the
 * voice screen's, can subclass it instead of repeating the empty bodies.
 */
package com.galbenor.mytranslate.simultaneous

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

/**
 * Billing callbacks of a screen. The screens only ask isSubscribed, so these do nothing.
 */
open class BillingHandler : BillingProcessor.IBillingHandler {
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {}
    override fun onPurchaseHistoryRestored() {}
    override fun onBillingError(errorCode: Int, error: Throwable?) {}
    override fun onBillingInitialized() {}
}

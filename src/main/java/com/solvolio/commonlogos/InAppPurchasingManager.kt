/*
 * Opens a Play Billing connection as soon as it is constructed and keeps a flag for whether setup
 * succeeded. allowInAppPurchasing combines that flag with the client's own readiness, so it
 * reports false until setup ends with OK and after any disconnect.
 */
package com.solvolio.commonlogos

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * In-app purchasing through the device's store (Google Play Billing). The store is offered once
 * the billing connection is set up.
 */
class InAppPurchasingManager(context: Context) : InAppPurchasing {
    private val billingClient: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .enablePendingPurchases()
        .build()

    /**
     * Written on the billing callback and read by any caller, so the latest value must be visible
     * across threads.
     */
    @Volatile
    private var billingAvailable = false

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any code other than OK leaves purchasing off.
                billingAvailable = billingResult.responseCode == BillingClient.BillingResponseCode.OK
            }

            override fun onBillingServiceDisconnected() {
                billingAvailable = false
            }
        })
    }

    override fun allowInAppPurchasing(): Boolean = billingAvailable && billingClient.isReady
}

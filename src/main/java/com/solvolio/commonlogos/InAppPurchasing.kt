package com.solvolio.commonlogos

/**
 * In-app purchasing as the screens ask about it.
 */
interface InAppPurchasing {
    /**
     * True when the store can take purchases on this device, so the app may offer it.
     */
    fun allowInAppPurchasing(): Boolean
}

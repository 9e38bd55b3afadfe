// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): the store on the device.
// It connects at once and completes no purchase, so whatever the app offers stays unpaid. Only the members the app calls.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {
    /** Response codes of BillingResult. */
    public static final class BillingResponseCode {
        public static final int OK = 0;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private volatile boolean m_ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects to the store at once; the listener hears of it on the main thread (there, before this returns). */
    public void startConnection(BillingClientStateListener listener) {
        Runnable connected = () -> {
            m_ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            connected.run();
        else
            new Handler(Looper.getMainLooper()).post(connected);
    }

    public boolean isReady() {
        return m_ready;
    }
}

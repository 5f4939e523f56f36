// Stand-in for Play Billing's BillingClient, under its R8 name (com.android.billingclient.api.a_2):
// e = newBuilder; Builder b = enablePendingPurchases, c = setListener, a = build; g = startConnection,
// a = acknowledgePurchase. The connection is set up (OK) and no purchase exists: only a test may
// hand one to the listener, through deliverPurchasesForTest.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import t0.h_2;
import t0.k_2;

public class a_2 {
    private final k_2 listener;

    private a_2(k_2 listener) {
        this.listener = listener;
    }

    public static Builder e(Context context) {
        return new Builder();
    }

    public static class Builder {
        private k_2 listener;

        public Builder b(e_2 pendingPurchasesParams) {
            return this;
        }

        public Builder c(k_2 listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener or pending-purchases params, where the real build throws.
         */
        public a_2 a() {
            return new a_2(listener);
        }
    }

    public void g(h_2 stateListener) {
        post(() -> stateListener.a(new d_2(0)));
    }

    /**
     * The params are ignored; every acknowledgement reports response code 0 on the main looper.
     */
    public void a(t0.a_2 params, t0.b_2 ackListener) {
        post(() -> ackListener.a(new d_2(0)));
    }

    /** For tests only: hands a purchase result to the listener set on the builder. */
    public void deliverPurchasesForTest(d_2 result, List<Purchase> purchases) {
        listener.a(result, purchases);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

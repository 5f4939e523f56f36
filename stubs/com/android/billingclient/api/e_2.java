// Stand-in for Play Billing's PendingPurchasesParams, under its R8 name
// (com.android.billingclient.api.e_2): c = newBuilder; Builder b = enableOneTimeProducts, a = build.
package com.android.billingclient.api;

public class e_2 {
    private e_2() {
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Records nothing, so every built params object is alike.
         */
        public Builder b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}

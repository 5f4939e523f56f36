// Stand-in for Play Billing's AcknowledgePurchaseParams, under its R8 name (t0.a_2): b = newBuilder;
// Builder b = setPurchaseToken, a = build.
package t0;

public class a_2 {
    private final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token set, whereas Play Billing's build throws when it is missing.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}

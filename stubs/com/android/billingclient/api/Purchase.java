// Stand-in for Play Billing's Purchase (com.android.billingclient.api.Purchase): b = getPurchaseState
// (1 PURCHASED), e = isAcknowledged, c = getPurchaseToken. No purchase exists here; only tests make one.
package com.android.billingclient.api;

public class Purchase {
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * The real Purchase parses JSON plus a signature; this stub takes its fields directly.
     */
    public Purchase(int purchaseState, String purchaseToken, boolean acknowledged) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public int b() {
        return purchaseState;
    }

    public boolean e() {
        return acknowledged;
    }

    public String c() {
        return purchaseToken;
    }
}

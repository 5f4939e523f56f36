// Stand-in for Play Billing's BillingResult, under its R8 name (com.android.billingclient.api.d_2):
// b = getResponseCode (0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED).
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;

    public d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}

// Stand-in for Play Billing's ProductDetails, under its R8 name (com.android.billingclient.api.f_2);
// no product is ever queried here.
package com.android.billingclient.api;

public class f_2 {
}

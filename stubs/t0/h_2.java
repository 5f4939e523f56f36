// Stand-in for Play Billing's BillingClientStateListener, under its R8 name (t0.h_2):
// a = onBillingSetupFinished, b = onBillingServiceDisconnected.
package t0;

import com.android.billingclient.api.d_2;

public interface h_2 {
    void a(d_2 result);

    void b();
}

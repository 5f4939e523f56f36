// Stand-in for Play Billing's AcknowledgePurchaseResponseListener, under its R8 name (t0.b_2).
package t0;

import com.android.billingclient.api.d_2;

public interface b_2 {
    void a(d_2 result);
}

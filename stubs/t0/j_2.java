// Stand-in for Play Billing's ProductDetailsResponseListener, under its R8 name (t0.j_2).
package t0;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.List;

public interface j_2 {
    void a(d_2 result, List<f_2> productDetails);
}

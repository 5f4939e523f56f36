/*
 * Drives PremiumBilling through its billingClient test hook. @Before connects with the
 * MisPreferencias store and idles the looper so that the connection completes. Each test then
 * delivers a result and reads getStatus and the isPremium flag.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumBillingTest {
    private SharedPreferences prefs;
    private PremiumBilling billing;

    @Before
    public void connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        billing = new PremiumBilling(prefs, activity);
        billing.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsWithNothingPremium() {
        assertEquals("Connection_OK", billing.getStatus());
        assertFalse(prefs.getBoolean("isPremium", false));
    }

    @Test
    public void purchasedPurchaseSetsPremium() {
        // Delivery is synchronous here: the status and the flag are read without idling the looper
        // again.
        billing.billingClient.deliverPurchasesForTest(new d_2(0),
                Collections.singletonList(new Purchase(1, "token", false)));
        assertEquals("Connected_PURCHASED", billing.getStatus());
        assertTrue(prefs.getBoolean("isPremium", false));
    }

    @Test
    public void alreadyOwnedSetsPremiumAndCancelDoesNot() {
        // With 1 and no purchases, the status names the cancel and isPremium stays false. With 7
        // and still no purchase list, the flag turns on.
        billing.billingClient.deliverPurchasesForTest(new d_2(1), null);
        assertEquals("Connected_USER_CANCELED_ERROR", billing.getStatus());
        assertFalse(prefs.getBoolean("isPremium", false));

        billing.billingClient.deliverPurchasesForTest(new d_2(7), null);
        assertTrue(prefs.getBoolean("isPremium", false));
    }
}

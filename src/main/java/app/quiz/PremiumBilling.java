/*
 * Tracks a premium purchase, saving it as the isPremium boolean in the given SharedPreferences and
 * reporting progress through a status string read by getStatus. connect builds the client with
 * this object as its purchase listener and opens the connection. Purchase results then arrive in
 * a, which passes each purchase to handlePurchase. status only ever holds the text from whichever
 * callback ran last.
 */
package app.quiz;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;

import java.util.List;

import t0.b_2;

public class PremiumBilling implements t0.k_2 {

    private boolean premium =false;
    private final SharedPreferences prefs;
    private final Activity activity;
    /**
     * Null until connect assigns it, so connect must run before anything uses the client.
     */
    public a_2 billingClient;
    private com.android.billingclient.api.f_2 productDetails;
    private String status = "";

    public PremiumBilling(SharedPreferences prefs, Activity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    private void onConnected() {
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Receives purchase results. Code 0 with a non-null list handles each purchase in list order,
     * and code 7 grants premium straight away. Any other code, and 0 with a null list, only set
     * status to Connected_USER_CANCELED_ERROR.
     */
    @Override
    public void a(d_2 result, List list) {
        if (result.b() == 0 && list != null) {
            for (Object obj : list) {
                Purchase purchase = (Purchase) obj;
                handlePurchase(purchase);
            }
        } else if (result.b() == 7) {
            // Item already owned
            status = "Connected_ALREADY_OWNED";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isPremium", true);
            editor.commit();
            premium = true;

        } else {
            result.b();
            if (1 == 1) {
                // User canceled the purchase
                status = "Connected_USER_CANCELED_ERROR";
            } else {
                // Puede ocurrir un error genérico
                status = "Connected_OTHER_ERROR";
            }
        }

    }

    public String getStatus() {
        return status;
    }

    
    public void handlePurchase(Purchase purchase) {
        b_2 listener = new b_2() {
            @Override
            public void a(d_2 result) {

            }
        };
        // Only a purchase whose b() is 1 grants premium; for any other value, prefs, premium and
        // status stay unchanged.
        if(purchase.b() == 1){
            status="Connected_PURCHASED";
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isPremium",true);
            ed.commit();
            premium=true;

            purchase.e();
            if(1 == 0)
            {
                t0.a_2 acknowledgePurchaseParams = t0.a_2.b().b(purchase.c()).a();
                billingClient.a(acknowledgePurchaseParams, listener);
            }

        }

    }

    public void connect(){

        // c(this) registers this object as the listener, so purchase results come back through a
        // above.
        billingClient = a_2.e(activity).b(com.android.billingclient.api.e_2.c().b().a()).c(this).a();

        billingClient.g(new t0.h_2() {
            @Override
            public void a(d_2 billingResult) {
                // Only code 0 counts as connected. The disconnect callback b() just records
                // Connection_DISCONNECTED and makes no attempt to reconnect.
                if (billingResult.b() == 0) {
                    status="Connection_OK";
                    onConnected();
                } else
                    status="Connection_ERROR";

            }

            @Override
            public void b() {
                status="Connection_DISCONNECTED";
            }
        });
    }
    public void disconnect(){

    }

    // Keeps the first product details returned by a product query
    class ProductQueryCallback implements t0.j_2 {

        @Override
        public void a(d_2 result, List list) {

            // Keeps element 0 when the code is 0 and the list is non-null; in every other case
            // productDetails keeps its previous value.
            if (result.b() == 0 && list != null) {
               productDetails = (com.android.billingclient.api.f_2) list.get(0);
            } else {
                status = "CannotQueryProduct_ERROR";
            }
        }
    }
}

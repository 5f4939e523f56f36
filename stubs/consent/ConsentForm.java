// Stand-in for UMP's ConsentForm (consent.ConsentForm): only its dismissed listener is used.
package consent;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

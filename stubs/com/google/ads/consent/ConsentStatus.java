// Stand-in for the older Google Consent SDK's ConsentStatus (com.google.ads.consent).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}

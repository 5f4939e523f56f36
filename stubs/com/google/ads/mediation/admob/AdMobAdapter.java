// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter): only its
// class literal is used, as the key of the request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

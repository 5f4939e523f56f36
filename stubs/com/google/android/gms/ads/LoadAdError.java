// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads.LoadAdError): what every
// ad load reports here, as there is no ad server.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

// Stand-in for Google's Mobile Ads SDK (no ad network here): same names, no network.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

package com.selrovan.hidepicture.galleryvault.photovault.utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;

/**
 * Holds the one interstitial the screens share. It is created and loaded on first use, so the
 * first show finds it ready; callers load it again after it closes.
 */
public class AdManager {

    private static AdManager instance;
    private InterstitialAd ad;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public InterstitialAd getAd() {
        if (ad == null) {
            ad = new InterstitialAd(InitApplication.getInstance());
            ad.loadAd(new AdRequest.Builder().build());
        }
        return ad;
    }
}

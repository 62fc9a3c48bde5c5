package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner ads: the banner is put into the activity's linearLayoutAd and follows its lifecycle
 * through adPause, adResume and adDestroy.
 */
public class AdAdmob {
    public static AdView loadBanner(Activity activity, String bannerId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        ((LinearLayout) activity.findViewById(R.id.linearLayoutAd)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void adPause(AdView adView) {
        adView.pause();
    }

    public static void adResume(AdView adView) {
        adView.resume();
    }

    public static void adDestroy(AdView adView) {
        adView.destroy();
    }
}

package com.zentarel.number.add.sim.phone.recent.details.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class GlobalData {

    /**
     * The more-apps links, filled by the caller; AccountRedirectActivity opens them in turn.
     */
    public static ArrayList<MoreApp> more_apps_data = new ArrayList<>();

    public static class MoreApp {
        public String app_link;
    }

    public static void loadAdsBanner(Activity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}

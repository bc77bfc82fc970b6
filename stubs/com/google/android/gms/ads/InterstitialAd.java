// Stand-in for the ads SDK's full-screen ad (a service, not rebuilt): show() only logs, with no
// network and no ad behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void show() {
        Log.i("Ads", "full-screen ad (stand-in)");
    }
}

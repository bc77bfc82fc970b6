/*
 * Static helpers and shared state for the screens. It holds the last saved picture and its file
 * for sharing, and the effect thumbnail ids. It also offers a connectivity check, ad helpers and
 * loading a bitmap from assets.
 */
package com.velrira.photwrp.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrira.photwrp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utility {
    /** The last saved picture and its file, which ShareImageActivity shows and shares. */
    public static Bitmap share_;
    public static File shareFile;
    /** Thumbnail i stands for the lookup table lookupFliter/amatorka_i.png; 0 is no effect. */
    public static int[] effect_thumb = {R.drawable.effect_0, R.drawable.effect_1, R.drawable.effect_2,
            R.drawable.effect_3, R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6,
            R.drawable.effect_7, R.drawable.effect_8, R.drawable.effect_9, R.drawable.effect_10,
            R.drawable.effect_11, R.drawable.effect_12, R.drawable.effect_13, R.drawable.effect_14,
            R.drawable.effect_15, R.drawable.effect_16, R.drawable.effect_17, R.drawable.effect_18,
            R.drawable.effect_19, R.drawable.effect_20};

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the lookup gives null, so this reports false instead of throwing.
        return info != null && info.isConnected();
    }

    public static void bannerAds(Context context, RelativeLayout layout) {
        // Adds a new AdView on each call, so calling it twice puts two ads in the layout.
        layout.addView(new AdView(context));
    }

    public static void fullScreenAd(Context context) {
        new InterstitialAd(context).show();
    }

    /**
     * Returns null when the asset is not a decodable image, and throws IOException when it cannot
     * be opened. The stream is closed even if decoding throws.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}

/*
 * Gives screens a plain ad request from the default builder, with nothing added. It also starts
 * loading an interstitial on the interstitial_ad_unit_id unit using the same kind of request.
 */
package dalvebex.my.dailyexpenses.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dalvebex.my.dailyexpenses.R;

/**
 * Builds the ad requests of the screens.
 */
public class AppAdRequest {

    public static AdRequest initAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static void initInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(initAdRequest(context));
    }
}

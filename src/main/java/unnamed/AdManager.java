/*
 * Keeps shared ad objects and ad identifiers in static fields, with static helpers that load and
 * show Google Mobile Ads banners and interstitials and Facebook Audience Network native ads.
 * Loading and showing are separate steps. loadInterstitial or loadExitInterstitial must run first,
 * to create the ad in its static field and start fetching. The matching show method displays it
 * later, and only once the SDK reports it loaded. Banner and native loads attach their view to a
 * layout the caller passes in; the banner is added only when isOnline finds a connected network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
 public static String siteUrl="https://site.example/";
 /**
  * Holds the most recent native ad; each loadNativeAd call replaces it, so only the last request
  * stays referenced here.
  */
 public static NativeAd nativeAd;
 /**
  * Created by loadInterstitial and read by showInterstitial; it stays null until the first load.
  */
 public static InterstitialAd interstitialAd;
 public static InterstitialAd exitInterstitialAd;
 /**
  * Ad unit and placement identifiers kept as public mutable strings; the load methods shown here
  * take their id as a parameter rather than reading these fields.
  */
 public static String bannerAdUnitId = "YOUR_AD_UNIT_ID_1";
 public static String secondAdUnitId = "YOUR_AD_UNIT_ID_2";
 public static String thirdAdUnitId = "YOUR_AD_UNIT_ID_3";
 public static String fourthAdUnitId = "YOUR_AD_UNIT_ID_4";
 public static String fifthAdUnitId = "YOUR_AD_UNIT_ID_5";
 public static String sixthAdUnitId = "YOUR_AD_UNIT_ID_6";
 public static String seventhAdUnitId = "YOUR_AD_UNIT_ID_7";
 public static String eighthAdUnitId = "YOUR_AD_UNIT_ID_8";
 public static String ninthAdUnitId = "YOUR_AD_UNIT_ID_9";
 public static String tenthAdUnitId = "YOUR_AD_UNIT_ID_10";
 public static String facebookNativeAdId="YOUR_FACEBOOK_PLACEMENT_ID_1";
 public static String facebookNativeAdId2="YOUR_FACEBOOK_PLACEMENT_ID_2";
 
 public static void showInterstitial()
 {
 	// Calling this before loadInterstitial, or before the fetch has finished, does nothing and
 	// raises no error for the caller.
 	if(interstitialAd!=null && interstitialAd.isLoaded())
 		interstitialAd.show();
 }
 
 public static void loadNativeAd(final Context context,final LinearLayout linearLayout, String nativeAd_id,final NativeAdView.Type adType)
 {
 	nativeAd=new NativeAd(context, nativeAd_id);
 	nativeAd.setAdListener(new AdListener() {
 		
 		@Override
 		public void onLoggingImpression(Ad ad) {
 		}
 		
 		@Override
 		public void onError(Ad ad, AdError adError) {
 		}
 		
 		@Override
 		public void onAdLoaded(Ad ad) {
 			// Rendering happens in the load callback, so a view is added to the layout only on
 			// success; onError leaves the layout unchanged.
 			final View view=NativeAdView.render(context, (NativeAd) ad, adType);
 			linearLayout.addView(view);
 		}
 		
 		@Override
 		public void onAdClicked(Ad ad) {
 		}
 	});
 	nativeAd.loadAd();
 }
 
 public static void loadBannerAd(Context context,RelativeLayout relativeLayout,String unitId)
 {
 	// With no connected network nothing is added, so the layout never holds an empty banner view.
 	if(isOnline(context))
 	{
	 	AdView adView=new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(unitId);
		relativeLayout.addView(adView);
		AdRequest adRequest=new AdRequest.Builder().build();		
		adView.loadAd(adRequest);
 	}
 }
 
 public static void loadInterstitial(Context context,String unitId)
 {
 	interstitialAd=new InterstitialAd(context);
    interstitialAd.setAdUnitId(unitId);
    final AdRequest adRequest=new AdRequest.Builder().build();
    // A failed load reissues the same prebuilt request from inside the callback, so retries
    // continue until one succeeds; closing the ad triggers nothing.
    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
    	
		@Override
		public void onAdFailedToLoad(int errorCode) {
			interstitialAd.loadAd(adRequest);
		}

		@Override
		public void onAdClosed() {
		}
		
	});
 	// The listener is attached before the first load, so even the first failure leads to a retry.
 	interstitialAd.loadAd(adRequest);
 }
 
 public static boolean isOnline(Context context) {

     // getActiveNetworkInfo returns null when there is no default network, and the null check
     // turns that into false.
     ConnectivityManager cm = (ConnectivityManager) context
     .getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo netInfo = cm.getActiveNetworkInfo();
     if(netInfo!=null && netInfo.isConnected())
     {
     	return true;
     }
     return false;
 }
 
 public static void showExitInterstitial()
 {
 	if(exitInterstitialAd != null && exitInterstitialAd.isLoaded())
 		exitInterstitialAd.show();
 }
 
 public static void loadExitInterstitial(Context context,String unitId)
 {
 	// Kept in its own field, apart from interstitialAd, so the exit ad can be loaded and shown
 	// independently of the regular one.
 	exitInterstitialAd=new InterstitialAd(context);
 	exitInterstitialAd.setAdUnitId(unitId);
 	final AdRequest adRequest=new AdRequest.Builder().build();
 	exitInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
 		@Override
 		public void onAdFailedToLoad(int errorCode) {
 			exitInterstitialAd.loadAd(adRequest);
 		}

 		@Override
 		public void onAdClosed() {
 			
 		}
 	});
 	exitInterstitialAd.loadAd(adRequest);
 }
}

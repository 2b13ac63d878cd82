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

public class AdManager {
 public static String siteUrl="https://site.example/";
 public static NativeAd nativeAd;
 public static ys interstitialAd;
 public static ys exitInterstitialAd;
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
 	if(interstitialAd!=null && interstitialAd.a_3())
 		interstitialAd.a();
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
 	if(isOnline(context))
 	{
	 	yp adView=new yp(context);
		adView.setAdSize(yo.a);
		adView.setAdUnitId(unitId);
		relativeLayout.addView(adView);
		yn adRequest=new yn.a().a();		
		adView.a(adRequest);
 	}
 }
 
 public static void loadInterstitial(Context context,String unitId)
 {
 	interstitialAd=new ys(context);
    interstitialAd.a(unitId);
    final yn adRequest=new yn.a().a();
    interstitialAd.a(new yl() {
    	
		@Override
		public void onAdFailedToLoad(int errorCode) {
			interstitialAd.a(adRequest);
		}

		@Override
		public void onAdClosed() {
		}
		
	});
 	interstitialAd.a(adRequest);
 }
 
 public static boolean isOnline(Context context) {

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
 	if(exitInterstitialAd != null && exitInterstitialAd.a_3())
 		exitInterstitialAd.a();
 }
 
 public static void loadExitInterstitial(Context context,String unitId)
 {
 	exitInterstitialAd=new ys(context);
 	exitInterstitialAd.a(unitId);
 	final yn adRequest=new yn.a().a();
 	exitInterstitialAd.a(new yl() {
 		@Override
 		public void onAdFailedToLoad(int errorCode) {
 			exitInterstitialAd.a(adRequest);
 		}

 		@Override
 		public void onAdClosed() {
 			
 		}
 	});
 	exitInterstitialAd.a(adRequest);
 }
}

/*
 * Drives three ad slots from the Google Mobile Ads library: a standard banner, a medium-rectangle
 * banner and an interstitial. Each slot follows one pattern: an enabled flag and a non-empty unit
 * id gate loading, a loading flag blocks overlapping requests, and a loaded flag set by the slot's
 * listener callback blocks reloads. Ad objects are built on first load and then reused, and
 * updateUnitIds discards them so the next load rebuilds them with the new ids. Only the
 * interstitial callbacks reach the AdEventListener.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
   public static int bannerHeight = 320;
   public static int bannerWidth = 320;
   private AdView banner;
   /**
    * All enabled flags start false, so every load method does nothing until its setter has been
    * called with true.
    */
   private boolean bannerEnabled;
   private boolean bannerLoaded;
   private boolean bannerLoading;
   private String bannerUnitId;
   private Context context;
   private InterstitialAd interstitial;
   private boolean interstitialEnabled;
   private boolean interstitialLoaded;
   private boolean interstitialLoading;
   private boolean interstitialShown;
   private String interstitialUnitId;
   /**
    * Read when each interstitial callback fires, so setting it after a load has started still
    * takes effect; it may be null.
    */
   private AdEventListener listener;
   private AdView rectangleBanner;
   private boolean rectangleEnabled;
   private boolean rectangleLoaded;
   private boolean rectangleLoading;
   private String rectangleUnitId;

   public AdManager(Context context, String bannerUnitId, String rectangleUnitId, String interstitialUnitId) {
      this.context = context;
      this.bannerUnitId = bannerUnitId;
      this.rectangleUnitId = rectangleUnitId;
      this.interstitialUnitId = interstitialUnitId;
   }

   /**
    * Null until loadBanner first runs with the banner enabled and a non-empty id; after
    * updateUnitIds changes the id it stays null if the banner is disabled.
    */
   public View getBanner() {
      return this.banner;
   }

   public boolean isInterstitialLoaded() {
      return this.interstitialLoaded;
   }

   /**
    * Stays true once set by the open or close callback; nothing in this class clears it.
    */
   public boolean isInterstitialShown() {
      return this.interstitialShown;
   }

   public void loadBanner() {
      // After a successful load bannerLoaded stays true, so later calls do nothing until
      // updateUnitIds resets it; a failed load clears both flags, so the next call retries.
      if(!TextUtils.isEmpty(this.bannerUnitId) && !this.bannerLoaded && !this.bannerLoading && this.bannerEnabled) {
         this.bannerLoading = true;
         // The view and its listener are built once and reused, so later calls only send a new
         // request.
         if(this.banner == null) {
            this.banner = new AdView(this.context);
            this.banner.setAdUnitId(this.bannerUnitId);
            this.banner.setAdSize(AdSize.BANNER);
            this.banner.setAdListener(new AdListener() {
               public void onAdFailedToLoad(int errorCode) {
                  AdManager.this.bannerLoading = false;
                  AdManager.this.bannerLoaded = false;
               }

               public void onAdLoaded() {
                  AdManager.this.bannerLoaded = true;
                  AdManager.this.bannerLoading = false;
               }
            });
         }

         // Each call sends a fresh request built with default settings.
         AdRequest request = new AdRequest.Builder().build();
         this.banner.loadAd(request);
      }

   }

   public void loadInterstitial() {
      // Unlike the banners, interstitialLoaded is cleared again by showInterstitial and by the
      // close callback, so one interstitial can be loaded after another.
      if(!TextUtils.isEmpty(this.interstitialUnitId) && !this.interstitialLoaded && !this.interstitialLoading && this.interstitialEnabled) {
         this.interstitialLoading = true;
         if(this.interstitial == null) {
            this.interstitial = new InterstitialAd(this.context);
            this.interstitial.setAdUnitId(this.interstitialUnitId);
            this.interstitial.setAdListener(new AdListener() {
               // Close also counts as shown and clears both load flags, then calls
               // AppSession's flush, so a new load begins.
               public void onAdClosed() {
                  AdManager.this.interstitialShown = true;
                  AdManager.this.interstitialLoading = false;
                  AdManager.this.interstitialLoaded = false;
                  AppSession.getInstance(AdManager.this.context).flush();
               }

               public void onAdFailedToLoad(int errorCode) {
                  AdManager.this.interstitialLoaded = false;
                  AdManager.this.interstitialLoading = false;
               }

               public void onAdLoaded() {
                  AdManager.this.interstitialLoaded = true;
                  AdManager.this.interstitialLoading = false;
                  if(AdManager.this.listener != null) {
                     // Interstitial events carry type 3, both here and on open.
                     AdManager.this.listener.onAdLoaded(new AdEvent(3));
                  }

               }

               public void onAdOpened() {
                  // Opening marks the ad as shown without touching the loading flag; the close
                  // callback resets the flags.
                  AdManager.this.interstitialShown = true;
                  if(AdManager.this.listener != null) {
                     AdManager.this.listener.onAdOpened(new AdEvent(3));
                  }

               }
            });
         }

         AdRequest request = new AdRequest.Builder().build();
         this.interstitial.loadAd(request);
      }

   }

   /**
    * Same guard and flag cycle as loadBanner, but with the medium-rectangle size and its own flags
    * and view, so the two slots load independently.
    */
   public void loadRectangle() {
      if(!TextUtils.isEmpty(this.rectangleUnitId) && !this.rectangleLoaded && !this.rectangleLoading && this.rectangleEnabled) {
         this.rectangleLoading = true;
         if(this.rectangleBanner == null) {
            this.rectangleBanner = new AdView(this.context);
            this.rectangleBanner.setAdUnitId(this.rectangleUnitId);
            this.rectangleBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
            this.rectangleBanner.setAdListener(new AdListener() {
               public void onAdFailedToLoad(int errorCode) {
                  AdManager.this.rectangleLoading = false;
                  AdManager.this.rectangleLoaded = false;
               }

               public void onAdLoaded() {
                  AdManager.this.rectangleLoaded = true;
                  AdManager.this.rectangleLoading = false;
               }
            });
         }

         AdRequest request = new AdRequest.Builder().build();
         this.rectangleBanner.loadAd(request);
      }

   }

   /**
    * Forwards the lifecycle call to whichever banner views exist so far; the interstitial is not
    * included.
    */
   public void pause() {
      if(this.banner != null) {
         this.banner.pause();
      }

      if(this.rectangleBanner != null) {
         this.rectangleBanner.pause();
      }

   }

   public void resume() {
      if(this.banner != null) {
         this.banner.resume();
      }

      if(this.rectangleBanner != null) {
         this.rectangleBanner.resume();
      }

   }

   public void setBannerEnabled(boolean enabled) {
      this.bannerEnabled = enabled;
   }

   public void setInterstitialEnabled(boolean enabled) {
      this.interstitialEnabled = enabled;
   }

   public void setListener(AdEventListener listener) {
      this.listener = listener;
   }

   public void setRectangleEnabled(boolean enabled) {
      this.rectangleEnabled = enabled;
   }

   /**
    * Clears the loaded flag before showing, so the guard in loadInterstitial passes again; the ad
    * is shown only if the library reports it ready, and otherwise the call just drops the flag.
    */
   public void showInterstitial() {
      this.interstitialLoaded = false;
      if(this.interstitial.isLoaded()) {
         this.interstitial.show();
      }

   }

   /**
    * A slot is reset only when its id differs. Dropping the old object makes the following load
    * build a new one with the new id, and clearing both flags lets that load pass its guard even
    * if a request was still in flight. The load still does nothing if the slot is disabled or the
    * new id is empty.
    */
   public void updateUnitIds(String bannerUnitId, String rectangleUnitId, String interstitialUnitId) {
      if(!this.bannerUnitId.equals(bannerUnitId)) {
         this.bannerUnitId = bannerUnitId;
         this.banner = null;
         this.bannerLoaded = false;
         this.bannerLoading = false;
         this.loadBanner();
      }

      if(!this.rectangleUnitId.equals(rectangleUnitId)) {
         this.rectangleUnitId = rectangleUnitId;
         this.rectangleBanner = null;
         this.rectangleLoaded = false;
         this.rectangleLoading = false;
         this.loadRectangle();
      }

      if(!this.interstitialUnitId.equals(interstitialUnitId)) {
         this.interstitialUnitId = interstitialUnitId;
         this.interstitial = null;
         this.interstitialLoaded = false;
         this.interstitialLoading = false;
         this.loadInterstitial();
      }

   }
}

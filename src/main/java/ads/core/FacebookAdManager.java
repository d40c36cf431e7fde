/*
 * Keeps one banner, one native and one interstitial ad from the Facebook Audience Network SDK,
 * each with its own placement id, enabled flag and loaded/loading flags. Each load method does
 * nothing unless its id is non-empty, the ad is enabled, not loaded and not already loading. The
 * SDK listeners then set or clear those flags, so callers can poll isBannerLoaded() or
 * isInterstitialLoaded(). Changing a placement id resets that ad's state and reloads it.
 * Interstitial events go to the AdEventListener, and a dismissed interstitial flushes AppSession.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fortysix.sos.flashlight.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdManager {

    public static int adWidth = 320;
    public static int adHeight = 320;
    private Context context;
    private String bannerPlacementId;
    private String nativePlacementId;
    private String interstitialPlacementId;

    private AdEventListener adCallback;

    private AdView bannerAd;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;


    private LinearLayout nativeContainer;

    /**
     * All three default to false, so no load happens until the matching setter enables it.
     */
    private boolean bannerEnabled;
    private boolean nativeEnabled;
    private boolean interstitialEnabled;

    /**
     * Loaded means an ad is ready to show. Loading blocks duplicate requests while one is in
     * flight; the interstitial can override that after 20 s.
     */
    private boolean bannerLoaded;
    private boolean nativeLoaded;
    private boolean interstitialLoaded;

    private boolean interstitialShowing;
    private boolean bannerLoading;
    private boolean nativeLoading;
    private boolean interstitialLoading;
    /**
     * Time of the last interstitial request in epoch milliseconds, used for the 20 s retry window.
     */
    private long lastInterstitialTime = 0;

    public FacebookAdManager(Context context, String bannerId, String nativeId, String interstitialId) {
        this.context = context;
        this.bannerPlacementId = bannerId;
        this.nativePlacementId = nativeId;
        this.interstitialPlacementId = interstitialId;
        nativeContainer = new LinearLayout(this.context);
    }

    /**
     * Only ads whose id changed are reset and reloaded. Each reload still depends on that ad's
     * enabled flag.
     */
    public void updatePlacementIds(String bannerId, String nativeId, String interstitialId) {
        if (!this.bannerPlacementId.equals(bannerId)) {
            this.bannerPlacementId = bannerId;
            bannerAd = null;
            bannerLoaded = false;
            bannerLoading = false;
            loadBanner();
        }
        if (!this.nativePlacementId.equals(nativeId)) {
            this.nativePlacementId = nativeId;
            // The native ad object is kept here; loadNative() destroys it before creating a new
            // one for the new id.
            nativeContainer = new LinearLayout(context);
            nativeLoaded = false;
            nativeLoading = false;
            loadNative();
        }
        if (!this.interstitialPlacementId.equals(interstitialId)) {
            this.interstitialPlacementId = interstitialId;
            interstitialAd = null;
            interstitialLoaded = false;
            interstitialLoading = false;
            loadInterstitial();
        }
    }

    public void setAdCallback(AdEventListener callback) {
        this.adCallback = callback;
    }

    public void setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;
    }

    public void setNativeEnabled(boolean enabled) {
        this.nativeEnabled = enabled;
    }

    public void setInterstitialEnabled(boolean enabled) {
        this.interstitialEnabled = enabled;
    }

    public boolean isBannerLoaded() {
        return bannerLoaded;
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    public View getBannerView() {
        return bannerAd;
    }


    /**
     * The loaded flag is cleared before the show attempt, so the next loadInterstitial() can fetch
     * a new ad even if this one was not ready. The interstitial object must already exist when
     * this is called.
     */
    public void showInterstitial() {
        interstitialLoaded = false;
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The AdView is created once and reused for later loads. Its listener clears bannerLoading on
     * both success and error, so a failed load can be retried by calling this again.
     */
    public void loadBanner() {
        if (!TextUtils.isEmpty(bannerPlacementId) && !bannerLoaded && !bannerLoading && bannerEnabled) {
            bannerLoading = true;
            if (bannerAd == null) {
                bannerAd = new AdView(
                        context,
                        bannerPlacementId,
                        AdSize.BANNER_HEIGHT_50

                );
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        bannerLoading = false;
                        bannerLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        bannerLoaded = true;
                        bannerLoading = false;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });
            }
            bannerAd.loadAd();
        }
    }

    /**
     * A request still in flight blocks new ones for 20 s, after which a call may start over with
     * the same object. Example: a load starts at t = 0 and never answers; a call at 15 s is
     * skipped, and a call at 21 s proceeds.
     */
    public void loadInterstitial() {
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(interstitialPlacementId) && !interstitialLoaded && (!interstitialLoading || currentTimeMillis - lastInterstitialTime >= 20 * 1000) && interstitialEnabled) {
            interstitialLoading = true;
            lastInterstitialTime = currentTimeMillis;
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(context, interstitialPlacementId);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Sets the showing flag before notifying, so the callback's owner sees
                        // isInterstitialShowing() as true.
                        interstitialShowing = true;
                        if (adCallback != null) {
                            adCallback.onAdOpened(new AdEvent(6));
                        }
                    }

                    // Clearing all three flags after dismissal lets the next loadInterstitial()
                    // request a fresh ad right away.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        interstitialShowing = false;
                        interstitialLoaded = false;
                        interstitialLoading = false;
                        AppSession.getInstance(context).flush();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        interstitialLoaded = false;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialLoaded = true;
                        interstitialLoading = false;
                        if (adCallback != null) {
                            adCallback.onAdLoaded(new AdEvent(6));
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });
            }
            // If loadAd throws, the object is discarded but the attempt stays marked loading, so the
            // retry below is held back by the 20 s window like a stuck load, and the first call
            // after it creates a new InterstitialAd.
            try {
                interstitialAd.loadAd();
            } catch (Exception e) {
                interstitialAd = null;
                interstitialLoaded = false;
                // 递归
                loadInterstitial();
            }
        }
    }

    /**
     * Each accepted call builds a new NativeAd with its own listener, replacing the previous one.
     */
    public void loadNative() {
        if (!TextUtils.isEmpty(nativePlacementId) && !nativeLoaded && !nativeLoading && nativeEnabled) {
            nativeLoading = true;
            // Releases the previous ad before the field is overwritten.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = new NativeAd(context, nativePlacementId);

            // Set a listener to get notified when the ad was loaded.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (adError.getErrorCode() == 1002) {

                    }
                    nativeLoading = false;
                    nativeLoaded = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Clears the previous registration, then rebuilds the container from scratch,
                    // so only one ad layout is inside it at a time.
                    nativeLoaded = true;
                    nativeLoading = false;
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    // Add the Ad view into the ad container.
                    nativeContainer.removeAllViews();
                    View adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout, nativeContainer, false);
                    nativeContainer.addView(adView);
                    // Registers the whole container, so a tap anywhere on the ad layout counts as
                    // an ad click.
                    nativeAd.registerViewForInteraction(nativeContainer);

                    // Create native UI using the ad metadata.
                    final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    // The SDK downloads the icon and then sets it on the view; the title, body and
                    // button texts above are set at once.
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdMedia);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            nativeAd.loadAd();
        }
    }

}

// Stand-in for Facebook Audience Network's NativeAd: an ad service is not rebuilt here; the texts
// say it is a placeholder ad for its placement id and images are a solid colour. A load with a
// placement id reports onAdLoaded, one without reports onError, both posted on the main looper; a
// destroyed ad reports nothing. Clicks on the registered view report onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean ok = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return; // destroyed meanwhile
                }
                if (ok) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(1, "No placement id"));
                }
            }
        });
    }

    public void destroy() {
        unregisterView();
        listener = null;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdSocialContext() {
        return "No ad network here";
    }

    public String getAdBody() {
        return "Placeholder ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static class Image {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        int side = (int) (48 * imageView.getResources().getDisplayMetrics().density);
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(Color.GRAY);
        placeholder.setSize(side, side);
        imageView.setImageDrawable(placeholder);
    }
}

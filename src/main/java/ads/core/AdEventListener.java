/*
 * Base ad callbacks whose defaults do nothing, so subclasses override only what they need.
 */
package ads.core;

public abstract class AdEventListener {
    public void onAdLoaded(AdEvent event) {
    }

    public void onAdOpened(AdEvent event) {
    }
}

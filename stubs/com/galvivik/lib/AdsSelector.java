// Stand-in for the maker's ad library: no ad network here, so banners and
// interstitials show nothing and a rewarded video is never ready.
package com.galvivik.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One shared instance whose methods show no ads; initAdmob calls its listener at once, and
 * showRewarded always reports the video not ready.
 */
public final class AdsSelector {

    public interface RewardedListener {
        void onRewardedNotReady();

        void onRewardUser();

        void onCloseVideoRewarded();
    }

    public interface OnInitCompleteListener {
        void onInitCompleteListener();
    }

    private static final AdsSelector INSTANCE = new AdsSelector();

    private AdsSelector() {
    }

    public static AdsSelector getInstance() {
        return INSTANCE;
    }

    public void initAdmob(Activity activity, String removeAdsPrefKey, String bannerId,
            OnInitCompleteListener listener) {
        listener.onInitCompleteListener();
    }

    public void showBanner(Activity activity) {
    }

    public void showBannerFromFragment(Activity activity, View root) {
    }

    public void resumeBanner(Activity activity) {
    }

    public void destroyBanner(Activity activity) {
    }

    public void setRewardedVideo(Activity activity, RewardedListener listener, String adId) {
    }

    public boolean isRewardedReady() {
        return false;
    }

    public void showRewarded(Activity activity, RewardedListener listener) {
        listener.onRewardedNotReady();
    }

    public void setLastAdShownTime(Context context) {
    }

    public void showInterstitial(Activity activity) {
    }
}

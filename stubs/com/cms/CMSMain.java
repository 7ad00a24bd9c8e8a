// Stand-in for the maker's ad and consent SDK (com.cms), an ad service that is not rebuilt here:
// it serves no ads, and keeps the user's consent answer in SharedPreferences.
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;

public class CMSMain {
    private static final String CONSENT = "consent";
    private static boolean started;
    private static CMSMainInterface listener;
    private static SharedPreferences preferences;

    public interface CMSMainInterface {
        void cmsStarted();

        void optionsReady();

        void onNeedConsent();

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);

        void nativeDidClick(String actionID);

        void startInterstitialAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void takeoverADdisplayedForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void videoRewardedForActionID(String actionID);
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
    }

    public static void resume(Activity activity, CMSMainInterface cmsListener) {
        listener = cmsListener;
        preferences = activity.getSharedPreferences("cms", Context.MODE_PRIVATE);
        if (started) {
            started = false;
            listener.cmsStarted();
        }
        listener.optionsReady();
        if (!preferences.contains(CONSENT)) {
            listener.onNeedConsent();
        }
    }

    public static void pause(Activity activity) {
        listener = null;
    }

    public static void setConsent(Activity activity, boolean given) {
        activity.getSharedPreferences("cms", Context.MODE_PRIVATE).edit().putBoolean(CONSENT, given).apply();
        if (listener != null) {
            listener.optionsReady();
        }
    }

    public static void removeConsent(Activity activity) {
        activity.getSharedPreferences("cms", Context.MODE_PRIVATE).edit().remove(CONSENT).apply();
    }

    public static boolean shouldShowWithdraw() {
        return preferences != null && preferences.getBoolean(CONSENT, false);
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void nativeAdUsed(Activity activity, String adID) {
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }
}

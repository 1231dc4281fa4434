// Stand-in for the ad CMS library (the ad service is not rebuilt here). No ad is ready until a
// caller marks its action id with setADready, and no field has a value until a caller puts one.
// A shown ad tells the listener that resume handed in; pause and resume are logged under "CMSMain".
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CMSMain {
    public interface CMSMainInterface {
        void optionsReady();
        void cmsStarted();
        void takeoverADdisplayedForActionID(String ID);
        void takeoverADhiddenForActionID(String ID);
        void nativeAvaiableForActionID(String actionID);
        void nativeUnavaiableForActionID(String actionID);
        void nativeDidClick(String actionID);
        void bannerAvaiableForActionID(String actionID);
        void bannerUnavaibleForActionID(String actionID);
        void startInterstitialAvaiableForActionID(String actionID);
        void startInterstitialUnavaiableForActionID(String actionID);
        void videoRewardedForActionID(String actionID);
        void videoRewardedAvaiableForActionID(String actionID);
        void videoRewardedUnavaiableForActionID(String actionID);
    }

    static final String TAG = "CMSMain";
    public static boolean started, fromServer, crossPromotion, loadingShown, adsRemoved;
    public static CMSMainInterface listener;
    private static final Set<String> readyActionIDs = new HashSet<>();
    private static final Map<String, String> fields = new HashMap<>();

    public static void reset() {
        started = fromServer = crossPromotion = loadingShown = adsRemoved = false;
        listener = null;
        readyActionIDs.clear();
        fields.clear();
    }

    public static void setADready(String actionID) { readyActionIDs.add(actionID); }

    public static void putField(String optionID, String fieldID, String value) { fields.put(optionID + "#" + fieldID, value); }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
        CMSMain.fromServer = fromServer;
        CMSMain.crossPromotion = crossPromotion;
    }

    public static void loadingStarted() { loadingShown = true; }

    public static void loadingHidden() { loadingShown = false; }

    public static void pause(Activity activity) { Log.i(TAG, "pause"); }

    public static void resume(Activity activity, CMSMainInterface cmsListener) {
        Log.i(TAG, "resume");
        listener = cmsListener;
    }

    public static boolean isADreadyForActionID(Activity activity, String actionID) {
        return !adsRemoved && readyActionIDs.contains(actionID);
    }

    /** A placeholder banner of one solid colour, 320 by 50 dp, for a ready id; else null. */
    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        if (!isADreadyForActionID(activity, actionID)) return null;
        FrameLayout banner = new FrameLayout(activity);
        banner.setBackgroundColor(Color.rgb(255, 140, 0));
        banner.setLayoutParams(new ViewGroup.LayoutParams(dp(activity, 320), dp(activity, 50)));
        return banner;
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) { return show(activity, actionID); }

    public static boolean showVideoRewardlForActionID(Activity activity, String actionID) { return show(activity, actionID); }

    public static boolean showStartInterstitialForActionID(Activity activity, String actionID) { return show(activity, actionID); }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) { return show(activity, actionID); }

    private static boolean show(Activity activity, String actionID) {
        if (!isADreadyForActionID(activity, actionID)) return false;
        if (listener != null) listener.takeoverADdisplayedForActionID(actionID);
        return true;
    }

    public static String valueOfFieldForOptionID(Activity activity, String optionID, String fieldID) {
        return fields.get(optionID + "#" + fieldID);
    }

    public static void removeADS() { adsRemoved = true; }
}

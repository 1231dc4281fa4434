/*
 * Robolectric tests that launch UnityPlayerActivity from the launcher intent and then drive its
 * lifecycle, input, CMS listener callbacks, ad, billing, permission and immersive-mode paths.
 * Results are read mostly from the Android log, where the UnityPlayer class writes every
 * UnitySendMessage and player call under its tag, and from the public static fields of CMSMain and
 * InAppHelper. That static state outlives a test, so it is reset before each one, and start()
 * clears the log after launch so assertions see only what the test itself caused. Tests that seed
 * billing products add them before launch, because InAppHelper.init reports its list during
 * startup.
 */
package com.Fentefen.Beauty.Spa.Makeup.Artist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evbedex.IApp;
import com.evbedex.InAppHelper;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Kept so a test can push the same activity through pause, stop, configuration changes and new
     * intents after launch.
     */
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;

    /**
     * CMSMain and InAppHelper keep ready ids, fields, flags, the listener and the paying switch in
     * statics. Without this reset, a ready id or setPaying(true) from one test would change the
     * replies in the next.
     */
    @Before
    public void resetStandIns() {
        CMSMain.reset();
        InAppHelper.reset();
    }

    /** Starts the activity from the launcher's intent, as the launcher does. */
    void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the banner container, the
        // CMS start and billing init all exist before the test body runs.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        activity = controller.get();
    }

    /** Launches, then forgets what the start sent. */
    void start() {
        launch();
        // Drops the startup messages (inventory, OnInAppLoad, DisableLog) so a test's expected
        // list holds only its own calls.
        ShadowLog.clear();
    }

    /** The Unity stand-in's log lines that start with prefix, without it. */
    static List<String> unityCalls(String prefix) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // For example, "UnitySendMessage A.B(c)" with prefix "UnitySendMessage " gives
            // "A.B(c)". An empty prefix keeps every line logged under the Unity tag.
            if (item.msg.startsWith(prefix)) calls.add(item.msg.substring(prefix.length()));
        }
        return calls;
    }

    /** What reached UnityPlayer.UnitySendMessage, as "gameObject.method(message)". */
    static List<String> sentToUnity() { return unityCalls("UnitySendMessage "); }

    /**
     * Runs tasks posted to the main looper, such as the layout pass that gives the banner a
     * height, or an AlertDialog button handler, which is delivered through a Handler.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Assumes the activity puts the banner LinearLayout as the first child of the Unity view.
     */
    LinearLayout bannerContainer() { return (LinearLayout) activity.mUnityPlayer.getChildAt(0); }

    // Start

    @Test
    public void startShowsUnityStartsCmsAndBillingAndReportsToUnity() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity view must be the first child of the content frame, so it fills the screen
        // under the banner container.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerContainer().getLayoutParams()).gravity);
        assertTrue(CMSMain.started && CMSMain.fromServer && CMSMain.crossPromotion && CMSMain.loadingShown);
        // "1#0" comes from InAppHelper.init calling onInAppLoad(true, OK), with canBuy sent as 1
        // and status OK as 0. PriceForAllInApps has no argument because no product was added.
        assertEquals(List.of("WebelinxAndroidInApps.OnInAppLoad(1#0)", "WebelinxAndroidInApps.PriceForAllInApps()",
                "GlobalVariables.DisableLog()"), sentToUnity());
    }

    // Lifecycle

    @Test
    public void lifecycleReachesCmsAndUnityInOrder() {
        start();
        // Clearing the listener proves that onResume hands the activity to CMSMain.resume again.
        CMSMain.listener = null;
        controller.pause().resume();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The regex must match the whole message, so only Unity's bare "pause" and "resume"
            // lines pass, along with every CMSMain line.
            if (item.tag.equals("CMSMain") || item.msg.matches("pause|resume")) calls.add(item.tag + " " + item.msg);
        }
        // The order is symmetric: CMS pauses before Unity, and Unity resumes before CMS.
        assertEquals(List.of("CMSMain pause", "UnityPlayer pause", "UnityPlayer resume", "CMSMain resume"), calls);
        assertSame(activity, CMSMain.listener);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Logged as "configurationChanged 2", because ORIENTATION_LANDSCAPE is 2.
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        controller.newIntent(new Intent().putExtra("level", "2"));
        // newIntent must reach the running activity, not a new one, and its extras must replace
        // activity.extras.
        assertSame(activity, controller.get());
        assertEquals("2", activity.extras.getString("level"));

        controller.pause().stop().destroy();
        assertTrue(unityCalls("").containsAll(List.of("configurationChanged 2", "windowFocusChanged false", "quit")));
        // Destroy must quit Unity and call InAppHelper.destroy, which clears ready, so canBuy
        // turns false.
        assertFalse(InAppHelper.getInstance(activity).canBuy());
    }

    // Input

    @Test
    public void keyTouchAndMotionEventsReachUnity() {
        start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This KeyEvent constructor takes a time, a character string, a device id and flags, and
        // builds an ACTION_MULTIPLE event carrying "ab". It is the third injected event.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        // Generic motion from a mouse source must also be injected. It is the fifth event, after
        // key down, key up, the multiple-key event and the touch.
        activity.dispatchGenericMotionEvent(hover);
        List<String> injected = unityCalls("injectEvent ");
        assertEquals(5, injected.size());
        assertTrue(injected.get(2).contains("ACTION_MULTIPLE"));
        assertTrue(injected.get(4).contains("ACTION_HOVER_MOVE"));
    }

    // CMS callbacks

    @Test
    public void cmsCallbacksReachUnity() {
        start();
        CMSMain.listener.optionsReady();
        CMSMain.listener.bannerAvaiableForActionID("1");
        CMSMain.listener.bannerUnavaibleForActionID("1");
        CMSMain.listener.videoRewardedForActionID("4");
        // Each CMS listener callback maps to one Unity message, in call order, with the action id
        // after "#".
        assertEquals(List.of("WebelinxCMS.OnCMSReady(true)", "WebelinxCMS.OnBannerAvailability(Available#1)",
                "WebelinxCMS.OnBannerAvailability(Unavailable#1)", "WebelinxCMS.VideoRewardStatus(Reward#4)"), sentToUnity());
    }

    // Start interstitial

    @Test
    public void startAdBeforeAppStartIsForwardedAndOneThatCannotShowEndsLoading() {
        start();
        // Before AppStartFinished, start-ad availability is only forwarded as HandleOnAdLoaded or
        // HandleOnAdFailedToLoad.
        CMSMain.listener.startInterstitialAvaiableForActionID("2");
        CMSMain.listener.startInterstitialUnavaiableForActionID("2");
        // Id 2 was never marked ready, so CMSMain.show returns false. The activity then hides
        // loading and sends HandleOnAdClosed plus NotReady#2.
        activity.ShowStartInterstitial("2");
        assertFalse(CMSMain.loadingShown);
        assertEquals(List.of("WebelinxCMS.HandleOnAdLoaded(2)", "WebelinxCMS.HandleOnAdFailedToLoad()",
                "WebelinxCMS.HandleOnAdClosed()", "WebelinxCMS.InterstitialStatus(NotReady#2)"), sentToUnity());
        // CMSLoadingStarted and CMSLoadingHidden must toggle CMSMain.loadingShown directly.
        activity.CMSLoadingStarted();
        assertTrue(CMSMain.loadingShown);
        activity.CMSLoadingHidden();
        assertFalse(CMSMain.loadingShown);
    }

    @Test
    public void startAdShownThenClosedBeforeAppStartSendsHandleOnAdClosedOnce() {
        start();
        CMSMain.setADready("2");
        CMSMain.listener.startInterstitialAvaiableForActionID("2");
        // show fires takeoverADdisplayed for the ready id, and the hidden callback ends the ad.
        // HandleOnAdClosed must come from only one of these steps.
        activity.ShowStartInterstitial("2");
        CMSMain.listener.takeoverADhiddenForActionID("2");
        assertEquals(1, Collections.frequency(sentToUnity(), "WebelinxCMS.HandleOnAdClosed()"));
        assertFalse(CMSMain.loadingShown);
    }

    @Test
    public void afterAppStartAStartAdIsShownAtOnceAndAMissingOneEndsLoadingWithoutHandleOnAdClosed() {
        start();
        activity.AppStartFinished();
        CMSMain.setADready("2");
        // After AppStartFinished, an available start ad is shown at once. The expected messages
        // are HideFakeLoadingCallback and then ShowMessage, and loading ends.
        CMSMain.listener.startInterstitialAvaiableForActionID("2");
        assertFalse(CMSMain.loadingShown);
        assertEquals(List.of("WebelinxCMS.HideFakeLoadingCallback()",
                "WebelinxCMS.ShowMessage(Prikazan je start interstitial sa ID-jem 2)"), sentToUnity());

        ShadowLog.clear();
        activity.CMSLoadingStarted();
        // Once loading has been started, an unavailable start ad must hide it again.
        CMSMain.listener.startInterstitialUnavaiableForActionID("2");
        assertFalse(CMSMain.loadingShown);
        activity.ShowStartInterstitial("3");
        // After app start, a start ad that is not ready reports NotReady#3 and hides loading,
        // without the HandleOnAdClosed sent before app start.
        assertEquals(List.of("WebelinxCMS.HideFakeLoadingCallback()", "WebelinxCMS.InterstitialStatus(NotReady#3)"), sentToUnity());
    }

    @Test
    public void action10000ReportsStartInterstitialShownAndClosed() {
        start();
        // Action id "10000" has its own pair of messages. The hidden callback sends
        // HideFakeLoadingCallback before OnStartInterstitialClosed.
        CMSMain.listener.takeoverADdisplayedForActionID("10000");
        CMSMain.listener.takeoverADhiddenForActionID("10000");
        assertEquals(List.of("WebelinxCMS.OnStartInterstitialShown(S)", "WebelinxCMS.HideFakeLoadingCallback()",
                "WebelinxCMS.OnStartInterstitialClosed(C)"), sentToUnity());
    }

    // Banner

    @Test
    public void bannerIsShownOnceWithItsHeightAndHidden() {
        start();
        activity.IsBannerAvailable("1");
        CMSMain.setADready("1");
        // The first check runs before id 1 is marked ready, which gives NotReady and then Ready.
        activity.IsBannerAvailable("1");
        activity.ShowBanner("1");
        // Calling ShowBanner a second time must not add a second view, yet OnBannerShown is sent
        // for both calls.
        activity.ShowBanner("1");
        assertEquals(1, bannerContainer().getChildCount());
        idle();
        int height = bannerContainer().getHeight();
        // The shown message carries this measured height. Because it matches the height after
        // idle(), the message is sent after layout, not when the banner is added.
        assertTrue(height > 0);
        String shown = "WebelinxCMS.OnBannerShown(Visible#" + height + ")";
        assertEquals(List.of("WebelinxCMS.BannerStatus(NotReady)", "WebelinxCMS.BannerStatus(Ready)", shown, shown), sentToUnity());
        activity.HideBanner();
        assertEquals(0, bannerContainer().getChildCount());
    }

    @Test
    public void showBannerWithoutABannerAddsNothing() {
        start();
        // No id is ready, so bannerViewForActionID returns null. The activity reports NotReady and
        // leaves the container empty.
        activity.ShowBanner("1");
        idle();
        assertEquals(0, bannerContainer().getChildCount());
        assertEquals(List.of("WebelinxCMS.BannerStatus(NotReady)"), sentToUnity());
    }

    // Interstitial

    @Test
    public void interstitialIsReportedAndShownWhenReady() {
        start();
        activity.IsInterstitialAvailable("6");
        // A show attempt on a not-ready id also reports its status, which is why NotReady#6
        // appears twice.
        activity.ShowInterstitial("6");
        CMSMain.setADready("6");
        activity.IsInterstitialAvailable("6");
        // A successful show sends only the ShowMessage that follows the displayed callback, with
        // no status message.
        activity.ShowInterstitial("6");
        assertEquals(List.of("WebelinxCMS.InterstitialStatus(NotReady#6)", "WebelinxCMS.InterstitialStatus(NotReady#6)",
                "WebelinxCMS.InterstitialStatus(Ready#6)", "WebelinxCMS.ShowMessage(Prikazan je interstitial sa ID-jem 6)"),
                sentToUnity());
    }

    // Rewarded video

    @Test
    public void videoRewardIsReportedAndShownWhenReady() {
        start();
        activity.IsVideoRewardAvailable("4");
        activity.ShowVideoReward("4");
        CMSMain.setADready("4");
        activity.IsVideoRewardAvailable("4");
        activity.ShowVideoReward("4");
        // Video reward follows the same pattern as interstitials, using VideoRewardStatus.
        assertEquals(List.of("WebelinxCMS.VideoRewardStatus(NotReady#4)", "WebelinxCMS.VideoRewardStatus(NotReady#4)",
                "WebelinxCMS.VideoRewardStatus(Ready#4)", "WebelinxCMS.ShowMessage(Prikazan je VideoReward sa ID-jem 4)"),
                sentToUnity());
    }

    // Stickee and native ads

    @Test
    public void stickeeAndNativeAdsAreReported() {
        start();
        CMSMain.setADready("7");
        activity.IsStickeeAdsAvailable("7");
        activity.IsStickeeAdsAvailable("8");
        activity.IsADreadyForActionForID("7");
        activity.IsADreadyForActionForID("8");
        // Both checks go through CMSMain.isADreadyForActionID. Only id 7 was marked, so 8 is
        // NotReady under each name.
        assertEquals(List.of("WebelinxCMS.StickeeStatus(Ready#7)", "WebelinxCMS.StickeeStatus(NotReady#8)",
                "WebelinxCMS.ADstatus(Ready#7)", "WebelinxCMS.ADstatus(NotReady#8)"), sentToUnity());
    }

    // CMS field

    @Test
    public void fieldValueIsReturnedWithItsOptionAndField() {
        start();
        // The field is stored under the key "level#speed". The reply puts the value first, then
        // the option and field it was asked for.
        CMSMain.putField("level", "speed", "3");
        activity.getValueFromServer("level", "speed");
        assertEquals(List.of("WebelinxCMS.ReturnedValueFromServer(3#level#speed)"), sentToUnity());
    }

    // Exit

    @Test
    public void exitAdFinishesTheActivityWhenItCloses() {
        start();
        CMSMain.setADready("5");
        activity.ShowExitInterstitial("5");
        assertFalse(activity.isFinishing());
        // With a ready exit ad, the activity finishes only when that same id reports hidden.
        CMSMain.listener.takeoverADhiddenForActionID("5");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAdThatCannotShowFinishesAtOnceAndOtherAdsDoNot() {
        start();
        // A hidden callback for an id other than the pending exit ad leaves the activity running.
        CMSMain.listener.takeoverADhiddenForActionID("6");
        assertFalse(activity.isFinishing());
        activity.ShowExitInterstitial("5");
        assertTrue(activity.isFinishing());
        // When an exit ad cannot show, the activity finishes at once, and its NotReady#5 status is
        // the second message sent.
        assertEquals("WebelinxCMS.InterstitialStatus(NotReady#5)", sentToUnity().get(1));
    }

    // Remove ads

    @Test
    public void removeAdsSwitchesTheCmsAdsOff() {
        start();
        activity.RemoveAds();
        // Once adsRemoved is set, isADreadyForActionID answers false for every id, so ads stop.
        assertTrue(CMSMain.adsRemoved);
    }

    // In-app purchases, and removing ads through remove_ads

    @Test
    public void inventoryIsSentAndAnUnpaidPurchaseReportsItsStatus() {
        // Products must exist before launch, since init reports the inventory during startup.
        // getInstance is called here with null, before any activity exists.
        InAppHelper.getInstance(null).getInAppsList().add(new IApp("a", "0.99", false));
        InAppHelper.getInstance(null).getInAppsList().add(new IApp("b", "1.99", false));
        launch();
        // Each product is sent as sku#price#owned, and products are joined by "!".
        assertTrue(sentToUnity().contains("WebelinxAndroidInApps.PriceForAllInApps(a#0.99#false!b#1.99#false)"));
        ShadowLog.clear();
        activity.BuyInApp("remove_ads");
        // Without setPaying, buyInApp reports USER_CANCELED, which is 1, and owns nothing, so ads
        // stay on.
        assertEquals(List.of("WebelinxAndroidInApps.InAppBought(remove_ads#1)"), sentToUnity());
        assertFalse(CMSMain.adsRemoved);
    }

    @Test
    public void ownedRemoveAdsInTheInventoryRemovesAds() {
        InAppHelper.getInstance(null).getInAppsList().add(new IApp("remove_ads", "2.99", true));
        launch();
        // A remove_ads product already owned in the startup inventory must switch ads off without
        // a purchase.
        assertTrue(CMSMain.adsRemoved);
    }

    @Test
    public void paidRemoveAdsRemovesAds() {
        start();
        InAppHelper.setPaying(true);
        activity.BuyInApp("remove_ads");
        // A paid purchase reports status OK, which is 0, and remove_ads then switches ads off.
        assertEquals(List.of("WebelinxAndroidInApps.InAppBought(remove_ads#0)"), sentToUnity());
        assertTrue(CMSMain.adsRemoved);
    }

    @Test
    public void nullSkuAndBillingThatCannotBuySendNothing() {
        start();
        activity.BuyInApp(null);
        // destroy clears ready, so canBuy is false and the purchase that follows must send
        // nothing.
        InAppHelper.getInstance(activity).destroy();
        activity.BuyInApp("a");
        assertEquals(List.of(), sentToUnity());
    }

    // Permissions

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() {
        start();
        // Camera is not granted by default, so the check alone replies DENIED#CAMERA.
        activity.CheckPermission("CAMERA");
        // STORAGE is not granted, so this requests WRITE_EXTERNAL_STORAGE with
        // REQUEST_STORAGE_CODE and does not reply until the result arrives.
        activity.CheckAndRequestPermission("STORAGE");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UnityPlayerActivity.REQUEST_STORAGE_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_STORAGE_CODE, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CAMERA_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The name is matched without regard to case, and the reply echoes it as given: "camera"
        // gives GRANTED#camera with no request.
        activity.CheckAndRequestPermission("camera");
        assertEquals(List.of("GlobalVariables.OnPermissionStatus(DENIED#CAMERA)", "GlobalVariables.OnPermissionStatus(GRANTED#STORAGE)",
                "GlobalVariables.OnPermissionStatus(GRANTED#CAMERA)", "GlobalVariables.OnPermissionStatus(GRANTED#camera)"),
                sentToUnity());
    }

    @Test
    public void unknownPermissionAndCancelledPromptGetNoReply() {
        start();
        activity.CheckPermission("MICROPHONE");
        activity.CheckAndRequestPermission("MICROPHONE");
        // An empty result, as when the prompt is cancelled, must send nothing.
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CAMERA_CODE, new String[0], new int[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(), sentToUnity());
    }

    @Test
    public void deniedCameraThatTheSystemWillAskAgainAboutOffersToAskAgain() {
        start();
        // Rationale true means the system would still show its prompt, so the activity offers to
        // ask again, not to open settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CAMERA_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_camera), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's listener is delivered through the looper, so the new request exists
        // only after idle().
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UnityPlayerActivity.REQUEST_CAMERA_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    @Test
    public void storageDeniedForGoodOpensSettingsAndItsStatusIsSentOnReturn() {
        start();
        // Robolectric reports no rationale by default, so a denial here counts as final and leads
        // to the settings dialog.
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_storage_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for this app's own package via a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(UnityPlayerActivity.REQUEST_STORAGE_CODE, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // On return, the reply is worked out from the current permission, not from the result
        // code. Storage is still not granted, so DENIED.
        assertEquals(List.of("GlobalVariables.OnPermissionStatus(DENIED#STORAGE)"), sentToUnity());
    }

    @Test
    public void cameraGrantedInSettingsIsSentOnReturn() {
        start();
        activity.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // RESULT_CANCELED is ignored, and the camera granted while in settings gives
        // GRANTED#CAMERA.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("GlobalVariables.OnPermissionStatus(GRANTED#CAMERA)"), sentToUnity());
    }

    // Immersive mode

    @Test
    public void visibleSystemBarsSetImmersiveModeAgain() {
        start();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // With the fullscreen bit reported, the sticky bit is still clear, so immersive mode is
        // not set when the bars are already hidden.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decor.dispatchSystemUiVisibilityChanged(0);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // A visibility of 0 means the bars came back, so the activity must set hide-navigation,
        // fullscreen and immersive-sticky again.
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }
}

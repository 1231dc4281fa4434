/*
 * Hosts the Unity player as the app's single activity and bridges it to the CMSMain ad library,
 * the InAppHelper purchase helper and Android runtime permissions. The public methods are entry
 * points for the Unity side. Results go back through UnitySendMessage, usually as strings whose
 * fields are joined by '#'. CMSMain and InAppHelper report through the listener callbacks, which
 * turn their events into the same kind of message. The start interstitial depends on
 * appStartFinished: until AppStartFinished runs, its events are forwarded for Unity to handle;
 * after that the ad is shown directly. Banner views and CMS show calls are moved onto the UI
 * thread.
 */
package com.Fentefen.Beauty.Spa.Makeup.Artist;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.evbedex.IApp;
import com.evbedex.InAppHelper;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Implements both listener interfaces so that CMSMain and InAppHelper can call back into this
 * activity, which relays each event to Unity.
 */
public class UnityPlayerActivity extends Activity implements CMSMain.CMSMainInterface, InAppHelper.InAppHelperInterface {
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
    private LinearLayout layout;  // LinearLayout where we going to add Banner
    Bundle extras; // extras of the launching intent

    boolean disableUnityLog=true; // this will disable UNITY log

    /**
     * Until startInterstitialAvaiableForActionID stores a real action ID, only an action named "0"
     * matches this value in the takeover callbacks.
     */
    String startInterstitialID="0"; //ID of start AD which need to be showed
    /**
     * Set once in onCreate; when an ad for this action is hidden, or fails to show as an exit
     * interstitial, the activity finishes.
     */
    String exitID; // ID of exit Interstital
    /**
     * Written by every Show method but never read in this class.
     */
    String tmpID; // ID of the last requested AD
    boolean appStartFinished=false; //set once Unity reports that the app start has finished
    boolean onAdClosedAlreadyHandled =false; //makes sure HandleOnAdClosed is sent only once for the same start ad

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Uses a 32-bit surface format with an unused alpha byte for the window the Unity view
        // renders into.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);

        // This banner container is a child of the Unity view, so banners are drawn on top of the
        // game instead of shrinking it.
        layout =new LinearLayout(mUnityPlayer.currentActivity);//Create instance of LinearLayout with current Activity

        // WRAP_CONTENT combined with TOP | CENTER_HORIZONTAL keeps the banner at the size it
        // reports, centred along the top edge.
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        layout.setLayoutParams(params);
        // The container is attached before the Unity view becomes the content view, so it exists
        // before any ShowBanner call fills it.
        mUnityPlayer.addView(layout);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Fixed here rather than received from the CMS; takeoverADhiddenForActionID and
        // ShowExitInterstitial compare incoming IDs against it.
        exitID="5";

        // Registers a list of hashed device IDs as test devices on a request builder; the built
        // request is kept only in a local variable.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .addTestDevice("99633A9B9397F32DA5BE37BA14786937")
        .addTestDevice("0EAB152358A5F1232120F3EFB1A0841E")
        .addTestDevice("20F7432278FFD0F9AB5E78B6CB211BAB")
        .addTestDevice("95C3C1E186DF0F9500274EB91FE3A7E7")
        .addTestDevice("7E4B7D82F48244F9C2BCB4C588C031CF")
        .addTestDevice("B2F714811B11FEA5144FF60BC8F4D8BA")
        .addTestDevice("53FF8377EE7EA2FF9491AD13AA1B685E")
        .addTestDevice("C6998A1ACB135552A7B11590C6F89142")
        .addTestDevice("73E7A1A1708E4344079B34BBC60FE039")
        .addTestDevice("9A0A4BFF5E63B3A117F835057F3778DE")
        .addTestDevice("14C9A71B00E3EFBF78C393752C4E6258")
        .addTestDevice("DD56A0F0E8E53A98889BDA7C405FFCFC")
        .addTestDevice("CEFA4DC2480F7833B8CB527CA4FC4AAE")
        .build();

        // Registers one more hashed test device with the Facebook ads AdSettings.
        AdSettings.addTestDevice("1be1640be09bc270723cbd4b3ea3920c");

        //Set the CMSfromServer string to NO to use the test CMS

        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        // Loading is marked as started at launch; it is marked hidden later, once the start
        // interstitial is shown, fails to load after app start, or is not shown before app start.
        CMSMain.loadingStarted();

        //Initialize In Apps
        InAppHelper.getInstance(UnityPlayerActivity.this).setListener(UnityPlayerActivity.this);
        InAppHelper.getInstance(UnityPlayerActivity.this).init();

        // Keeps the launch extras; onNewIntent replaces them when the activity is launched again.
        extras=getIntent().getExtras();
        // The immersive system UI flags used by UiChangeListener need API 19 (KitKat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiChangeListener();
        }

        // Runs after the Unity player exists so that the message can be delivered to it.
        DisableUnityLogMethod();
    }

    @Override protected void onDestroy ()
    {
        // The Unity player is shut down before the purchase helper is released and before the
        // platform destroys the activity.
        mUnityPlayer.quit();
        InAppHelper.getInstance(UnityPlayerActivity.this).destroy();
        super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
        // Only the cached extras change; getIntent() still returns the original launch intent,
        // because setIntent is not called.
        extras=intent.getExtras();
    }

    @Override protected void onStart ()
    {
        super.onStart();
    }

    @Override protected void onStop ()
    {
        super.onStop();
    }

    // onPause is called on the UI thread
    @Override protected void onPause ()
    {
        super.onPause();
        // CMSMain is paused before the Unity player; onResume resumes them in the reverse order.
        CMSMain.pause(UnityPlayerActivity.this);
        mUnityPlayer.pause();
    }

    // onResume is called on the UI thread
    @Override protected void onResume ()
    {
        super.onResume();
        mUnityPlayer.resume();
        // Passes this activity twice, once as the context and once as the CMSMainInterface
        // listener.
        CMSMain.resume(UnityPlayerActivity.this, UnityPlayerActivity.this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Multiple-key events are injected straight into Unity.
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events are injected here; every other action goes through normal
        // dispatch, which ends in the onKeyUp and onKeyDown overrides below.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ?
        mUnityPlayer.injectEvent(event) :
        super.dispatchKeyEvent(event);
    }

    // Pass key events to Unity.
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass key events to Unity.
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/ @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

//CMS Interface methodes
    @Override public void optionsReady() { UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnCMSReady", "true");}
    @Override public void cmsStarted() {}
    /**
     * For the start ad's action, HandleOnAdClosed is sent at most once, and only before app start
     * has finished. The loading state is hidden on every display. For example, with
     * startInterstitialID "7" and appStartFinished false, a display of "7" sets
     * onAdClosedAlreadyHandled, sends HandleOnAdClosed, hides loading and sends
     * HideFakeLoadingCallback.
     */
    @Override public void takeoverADdisplayedForActionID(String ID) {
        if(startInterstitialID.equalsIgnoreCase(ID)) {
            //Call this if we have not sent ad loaded handler or ad closed handler.
            if(!appStartFinished && !onAdClosedAlreadyHandled){
                onAdClosedAlreadyHandled = true;
                UnityPlayer.UnitySendMessage ("WebelinxCMS", "HandleOnAdClosed", "");
            }
            CMSMain.loadingHidden();
            UnityPlayer.UnitySendMessage ("WebelinxCMS", "HideFakeLoadingCallback", "");
        }
        // Action "10000" has its own notification whatever startInterstitialID holds, and the
        // check is not exclusive, so one ID can trigger both branches.
        if(ID.equalsIgnoreCase("10000")) UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnStartInterstitialShown", "S");
    }
    /**
     * Every hidden takeover ad sends HideFakeLoadingCallback. An exit ad also finishes the
     * activity. For the start ad before app start, HandleOnAdClosed is sent only if the displayed
     * callback has not already sent it.
     */
    @Override public void takeoverADhiddenForActionID(String ID) {
        UnityPlayer.UnitySendMessage ("WebelinxCMS", "HideFakeLoadingCallback", "");

        if(ID.equalsIgnoreCase("10000")) UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnStartInterstitialClosed", "C");

        // finish() does not return early, so the start-ad check below still runs for the same ID.
        if(ID.equalsIgnoreCase(exitID)) finish();
        if(startInterstitialID.equalsIgnoreCase(ID)) {
            //Call this if we have not sent ad closed handler.
            if(!appStartFinished && !onAdClosedAlreadyHandled){
                UnityPlayer.UnitySendMessage ("WebelinxCMS", "HandleOnAdClosed", "");
            }
        }
    }
    @Override public void nativeAvaiableForActionID(String actionID) {}
    @Override public void nativeUnavaiableForActionID(String actionID) {}
    @Override public void nativeDidClick(String actionID) {}
    /**
     * The message has the form "Available#<actionID>". The Unavailable variant below has the same
     * layout, so Unity can split both on '#'.
     */
    @Override public void bannerAvaiableForActionID(String actionID) {UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnBannerAvailability", "Available#"+actionID);}
    @Override public void bannerUnavaibleForActionID(String actionID) {UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnBannerAvailability", "Unavailable#"+actionID);}
    /**
     * The ID is stored first in every case, so the takeover callbacks can recognise this ad.
     * Before app start Unity gets HandleOnAdLoaded and decides when to show it. After app start
     * the ad is shown right away.
     */
    @Override public void startInterstitialAvaiableForActionID(final String actionID) {
        //Store actionID
        startInterstitialID=actionID;
        if(!appStartFinished){
            //App start isn't finished yet, forward the ad actionID to unity
            UnityPlayer.UnitySendMessage ("WebelinxCMS", "HandleOnAdLoaded", actionID);
        } else {
            //App start is finished, we can show interstitial
            ShowStartInterstitial(actionID);
        }
    }
    /**
     * Before app start Unity gets the failure and chooses how to continue. Afterwards nothing is
     * waiting on an ad, so loading is hidden and control returns to the game.
     */
    @Override public void startInterstitialUnavaiableForActionID(String actionID) {
        if(!appStartFinished){
            //App start isn't finished yet, forward the error to unity
            UnityPlayer.UnitySendMessage ("WebelinxCMS", "HandleOnAdFailedToLoad", "");
        } else {
            //App start is finished, hide loading and return to app
            CMSMain.loadingHidden();
            UnityPlayer.UnitySendMessage ("WebelinxCMS", "HideFakeLoadingCallback", "");
        }
    }
    /**
     * Sent as "Reward#<actionID>", using the same VideoRewardStatus channel as the Ready and
     * NotReady replies of IsVideoRewardAvailable.
     */
    @Override public void videoRewardedForActionID(String actionID) {UnityPlayer.UnitySendMessage ("WebelinxCMS", "VideoRewardStatus", "Reward#"+actionID);}
    @Override public void videoRewardedAvaiableForActionID(String actionID) {}
    @Override public void videoRewardedUnavaiableForActionID(String actionID) {}

    //INVOKE Methods --------------------------------------------------------

    void CMSLoadingStarted()  {CMSMain.loadingStarted();}
    void CMSLoadingHidden()  {CMSMain.loadingHidden();}

    // Banner
    public void IsBannerAvailable(String ID)
    {
        // Unlike the other status replies, BannerStatus carries no ID, so Unity cannot tell which
        // banner a Ready or NotReady answer refers to.
        if(CMSMain.isADreadyForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "BannerStatus", "Ready");
        else UnityPlayer.UnitySendMessage ("WebelinxCMS", "BannerStatus", "NotReady");
    }
    /**
     * Views may only be changed on the UI thread, so the banner is fetched and attached there. Any
     * earlier banner is removed first, so only one is shown at a time. A null view is reported as
     * NotReady.
     */
    public void ShowBanner(String ID)
    {
        tmpID = ID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                // The variable is declared final because the posted Runnable below refers to it.
                final ViewGroup banner=CMSMain.bannerViewForActionID(UnityPlayerActivity.this,ID);
                if(banner!=null){
                    layout.setVisibility(LinearLayout.VISIBLE);
                    layout.removeAllViews();
                    layout.addView(banner);
                    // The post runs after the banner has been laid out, so layout.getHeight()
                    // returns the measured height rather than 0. A 150-pixel banner, for example,
                    // produces "Visible#150".
                    banner.post(new Runnable(){
                        public void run() {
                            Log.d("BANNER","Prikazan je banner sa visinom "+String.valueOf(layout.getHeight()));
                            UnityPlayer.UnitySendMessage ("WebelinxCMS", "OnBannerShown", "Visible#"+String.valueOf(layout.getHeight()));
                        }
                    });
                }
                else UnityPlayer.UnitySendMessage ("WebelinxCMS", "BannerStatus", "NotReady");

            }
        });
    }

    /**
     * Removes the banner views but leaves the container visible; ShowBanner sets it visible again
     * in any case.
     */
    public void HideBanner()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                layout.removeAllViews();
            }
        });

    }

    // Interstitial
    public void IsInterstitialAvailable(String ID)
    {
        // The reply is "Ready#<ID>" or "NotReady#<ID>", on the same InterstitialStatus channel
        // that ShowInterstitial uses when it fails.
        if(CMSMain.isADreadyForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "InterstitialStatus", "Ready#"+ID);
        else UnityPlayer.UnitySendMessage ("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);

    }
    /**
     * The CMS show call runs on the UI thread. A false result becomes "NotReady#<ID>" so that
     * Unity can continue without the ad.
     */
    public void ShowInterstitial(String ID)
    {
        tmpID = ID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                if(CMSMain.showInterstitialForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem "+ID);
                else UnityPlayer.UnitySendMessage ("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
            }
        });
    }

    // VideoReward
    public void IsVideoRewardAvailable(String ID)
    {
        // Replies on VideoRewardStatus, the channel that also carries "Reward#<ID>" from
        // videoRewardedForActionID; Unity tells them apart by the first field.
        if(CMSMain.isADreadyForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "VideoRewardStatus", "Ready#"+ID);
        else UnityPlayer.UnitySendMessage ("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);
    }
    /**
     * Follows the same pattern as ShowInterstitial, but uses the CMS video-reward call; the reward
     * itself arrives later through videoRewardedForActionID.
     */
    public void ShowVideoReward(String ID)
    {
        tmpID = ID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                if(CMSMain.showVideoRewardlForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "ShowMessage", "Prikazan je VideoReward sa ID-jem "+ID);
                else UnityPlayer.UnitySendMessage ("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);
            }
        });
    }

    // Stickee
    public void IsStickeeAdsAvailable(String ID)
    {
        // Only reports availability; nothing in this activity shows this kind of ad.
        if(CMSMain.isADreadyForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "StickeeStatus", "Ready#"+ID);
        else UnityPlayer.UnitySendMessage ("WebelinxCMS", "StickeeStatus", "NotReady#"+ID);
    }

    // Native ADS
    public void IsADreadyForActionForID(String ID)
    {
        // A general readiness query for any action ID, answered on the ADstatus channel.
        if(CMSMain.isADreadyForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "ADstatus", "Ready#"+ID);
        else UnityPlayer.UnitySendMessage ("WebelinxCMS", "ADstatus", "NotReady#"+ID);
    }

    // Value of a CMS field, sent back to unity
    public void getValueFromServer(String optionID, String fieldID) {
        // The reply is "<value>#<optionID>#<fieldID>", so Unity can match it to its request. For
        // example, option "a" with field "b" and value "1" gives "1#a#b". If the CMS returns null,
        // string concatenation sends the text "null".
        String valueFromServer=CMSMain.valueOfFieldForOptionID(UnityPlayerActivity.this,optionID,fieldID);
        UnityPlayer.UnitySendMessage ("WebelinxCMS", "ReturnedValueFromServer", valueFromServer+"#"+optionID+"#"+fieldID);
    }

    // StartInterstitial
    public void ShowStartInterstitial(String ID)
    {
        tmpID = ID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                if(CMSMain.showStartInterstitialForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "ShowMessage", "Prikazan je start interstitial sa ID-jem "+ID);
                else {
                    // Before app start the game is waiting for the ad to close, so a failure to
                    // show hides loading and sends HandleOnAdClosed to release it; NotReady is
                    // sent in either phase.
                    if (!appStartFinished) {
                        CMSLoadingHidden();
                        UnityPlayer.UnitySendMessage ("WebelinxCMS", "HandleOnAdClosed", "");
                    }
                    UnityPlayer.UnitySendMessage ("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
                }
            }
        });
    }

    // ExitInterstitial
    public void ShowExitInterstitial(String ID)
    {
        tmpID = ID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                if(CMSMain.showExitInterstitialForActionID(UnityPlayerActivity.this,ID)) UnityPlayer.UnitySendMessage ("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem "+ID);
                else{
                    UnityPlayer.UnitySendMessage ("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
                    if(ID.equalsIgnoreCase(exitID)) finish();
                }
            }
        });
    }

    // Remove Ads
    public void RemoveAds()
    {
        // Also triggered automatically when "remove_ads" is found owned in onQueryInventory or
        // bought in onPurchaseInApp.
        CMSMain.removeADS();
    }

    // Interstitial Start
    void AppStartFinished() {
        appStartFinished=true;
    }

    //ADDITIONAL METHODES RUN BY ANDROID NOT UNITY --------------------------

    // Activity result, used by InApps and by the settings screen opened for a permission
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!InAppHelper.getInstance(UnityPlayerActivity.this).onActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }

        // These branches handle the return from the app settings screen, which is opened with the
        // permission's request code when it was permanently denied. The permission is checked
        // again because the settings screen reports no result of its own.
        if(requestCode==REQUEST_STORAGE_CODE){
            // This second super call runs whether or not InAppHelper already handled the request
            // code.
            super.onActivityResult(requestCode, resultCode, data);

            // The settings screen reports no result, so the permission is read again, and the
            // actual grant state is sent as GRANTED or DENIED for STORAGE.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
                Log.v("Unity","ON ACTIVITY RESULT REGULARNO");
                UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#STORAGE");
            } else {
                UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "DENIED#STORAGE");
            }
        }
        if(requestCode==REQUEST_CAMERA_CODE){
            // The camera case reuses CheckPermission, which sends the same kind of status message
            // after a fresh check.
            CheckPermission("CAMERA");
        }
    }

    @Override
    public void onInAppLoad(boolean canBuy, int status) {
        // canBuy is sent as "1" or "0", followed by the status code; for example, canBuy true with
        // status 0 gives "1#0".
        Log.d("InAppLoad",""+status);
        if (canBuy) UnityPlayer.UnitySendMessage("WebelinxAndroidInApps", "OnInAppLoad", "1#" + String.valueOf(status));
        else UnityPlayer.UnitySendMessage("WebelinxAndroidInApps", "OnInAppLoad", "0#" + String.valueOf(status));
    }

    @Override
    public void onQueryInventory(ArrayList<IApp> apps, int status) {
        // Builds one string of "sku#price#owned" entries joined by '!'. For example, two items
        // give "a#$1#false!remove_ads#$2#true", and the owned remove_ads entry also removes ads
        // from CMSMain. Any exception is caught and logged, and nothing is sent to Unity.
        try {
            Log.d("InAppQuery", ""+status);

            // The loop length and the separator check both use the helper's own list size, while
            // the entries are read from the apps argument.
            if (InAppHelper.getInstance(UnityPlayerActivity.this).getInAppsList() != null) {
                String message = "";
                for (int i = 0; i < InAppHelper.getInstance(UnityPlayerActivity.this).getInAppsList().size(); i++) {
                    message += apps.get(i).getSku() + "#" + apps.get(i).getPrice() + "#" + String.valueOf(apps.get(i).isOwned());
                    //Append separator separate each from another
                    if (i < InAppHelper.getInstance(UnityPlayerActivity.this).getInAppsList().size() - 1)
                        message += "!";

                    //If is remove_ads owned, remove ADS from CMS
                    if (apps.get(i).isOwned() && apps.get(i).getSku().equals("remove_ads"))
                        CMSMain.removeADS();
                }
                //Show Log
                Log.d("InAppInventory", message);
                // Sent once after the loop; if the helper's list is null, no message is sent at
                // all.
                UnityPlayer.UnitySendMessage("WebelinxAndroidInApps", "PriceForAllInApps", message);
            }
        } catch (Exception e) {
            Log.d("UNITY","ON QUERY INVENTORY FAIL DUE TO EXCEPTION");
        }

    }
    @Override
    public void onPurchaseInApp(String sku, int status) {
        Log.d("InAppBuy",""+status);
        if(sku!=null) {
            // Every non-null SKU is reported with its status, for example "remove_ads#0"; a null
            // SKU produces no message.
            UnityPlayer.UnitySendMessage("WebelinxAndroidInApps", "InAppBought", sku + "#" + String.valueOf(status));
            // A status of 0 is what this code treats as a completed purchase for removing ads.
            if(status==0 && sku.equals("remove_ads")) {
                CMSMain.removeADS();
                Log.d("InApps", "ADS removed from CMS: ");
            }
        }
    }

    //This need to be public so we can call it from unity instance
    public void BuyInApp(String skuID) {
        // When the helper cannot buy, the request is dropped silently with no message to Unity.
        if(InAppHelper.getInstance(UnityPlayerActivity.this).canBuy()) {
            InAppHelper.getInstance(UnityPlayerActivity.this).buyInApp(skuID);
        }
    }

    /**
     * Registers a listener and sets no flags of its own. Whenever the fullscreen flag is cleared,
     * for instance because the user swiped the bars in, it reapplies sticky immersive mode with
     * hidden navigation and a stable layout.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void UiChangeListener()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView
            .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system bars become visible, go back to immersive full screen mode.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }

    /**
     * The request codes link each permission request with its result in
     * onRequestPermissionsResult, and with the settings screen's return in onActivityResult.
     */
    static final int REQUEST_CAMERA_CODE = 102;
    static final int REQUEST_STORAGE_CODE = 103;
    /**
     * Only checks and never requests. On API 23 and above it answers "GRANTED#<name>" or
     * "DENIED#<name>" for "CAMERA" or "STORAGE", ignoring case; any other name produces no
     * message. Below API 23 every name is reported as granted.
     */
    public void CheckPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permission.equalsIgnoreCase("CAMERA")) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                    //Permission is not granted
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "DENIED#"+permission);
                } else {
                    Log.v("Unity","VEC PRIHVACENA PERMISIJA: CAMERA");
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
                }
            } else if (permission.equalsIgnoreCase("STORAGE")) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                    //Permission is not granted
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "DENIED#"+permission);
                } else {
                    Log.v("Unity","VEC PRIHVACENA PERMISIJA: STORAGE");
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
                }
            }
        } else {
            //For devices running SDK 22 and lower the permission is granted at install time through AndroidManifest.xml
            UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
            return;
        }
    }
    /**
     * If the permission is already held, the answer matches CheckPermission. Otherwise the system
     * dialog is shown, and the answer comes later through onRequestPermissionsResult. An unknown
     * name on API 23 and above does nothing.
     */
    public void CheckAndRequestPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permission.equalsIgnoreCase("CAMERA")) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                    //Show popup for allow/Deny
                    ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_CODE);
                } else {
                    Log.v("Unity","VEC PRIHVACENA PERMISIJA: CAMERA");
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
                }
            } else if (permission.equalsIgnoreCase("STORAGE")) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                    //Show popup for allow/Deny
                    ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_CODE);
                } else {
                    Log.v("Unity","VEC PRIHVACENA PERMISIJA: STORAGE");
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
                }
            }
        } else {
            //For devices running SDK 22 and lower the permission is granted at install time through AndroidManifest.xml
            UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#"+permission);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // An empty grantResults array means the request was interrupted, so no message or dialog
        // follows. Only the first result is read, because each request here asks for a single
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            //Permission request popup was shown
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(requestCode==REQUEST_CAMERA_CODE){
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#CAMERA");
                } if (requestCode==REQUEST_STORAGE_CODE) {
                    UnityPlayer.UnitySendMessage("GlobalVariables", "OnPermissionStatus", "GRANTED#STORAGE");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // Defaults to the camera resources, so a request code other than the two known
                // ones still shows the camera texts.
                String permission=Manifest.permission.CAMERA;
                int askAgainMessage=R.string.permission_camera;
                int settingsMessage=R.string.permission_camera_settings;

                if(requestCode==REQUEST_CAMERA_CODE){
                    permission=Manifest.permission.CAMERA;
                    askAgainMessage=R.string.permission_camera;
                    settingsMessage=R.string.permission_camera_settings;
                }
                if(requestCode==REQUEST_STORAGE_CODE) {
                    permission=Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    askAgainMessage=R.string.permission_storage;
                    settingsMessage=R.string.permission_storage_settings;
                }

                final String requestedPermission=permission;

                // When the system still allows asking, the dialog offers to request the permission
                // again with the same code. Otherwise it can only point to app settings. On denial
                // neither path sends DENIED to Unity; the only message comes from a later grant or
                // from onActivityResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(askAgainMessage));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The same request code is reused, so the repeated answer comes back
                            // through this same method.
                            ActivityCompat.requestPermissions(UnityPlayerActivity.this, new String[]{requestedPermission}, requestCode);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(settingsMessage));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Starting settings for a result with the permission's own code lets
                            // onActivityResult re-check that permission when the user comes back.
                            startActivityForResult(intent,requestCode);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        }
    }

    /**
     * Sends DisableLog to the GlobalVariables object only while disableUnityLog is true, which it
     * is by default.
     */
    void DisableUnityLogMethod()
    {
        if(disableUnityLog) {
            UnityPlayer.UnitySendMessage("GlobalVariables", "DisableLog", "");
        }
    }
}

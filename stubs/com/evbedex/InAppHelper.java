// Stand-in for the billing library (the billing service is not rebuilt here). It answers unpaid:
// a purchase reports a non-zero status and owns nothing, unless a test's own call to setPaying has
// made it pay. Its products list is empty until a caller adds products to getInAppsList().
package com.evbedex;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class InAppHelper {
    public interface InAppHelperInterface {
        void onInAppLoad(boolean canBuy, int status);
        void onQueryInventory(ArrayList<IApp> apps, int status);
        void onPurchaseInApp(String sku, int status);
    }

    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private static InAppHelper instance;
    private static boolean paying;
    private final ArrayList<IApp> inApps = new ArrayList<>();
    private InAppHelperInterface listener;
    private boolean ready;

    public static InAppHelper getInstance(Activity activity) {
        if (instance == null) instance = new InAppHelper();
        return instance;
    }

    /** For tests only: drops the helper and its products, and stops paying. */
    public static void reset() {
        instance = null;
        paying = false;
    }

    /** For tests only: makes purchases pay. */
    public static void setPaying(boolean pays) { paying = pays; }

    public void setListener(InAppHelperInterface listener) { this.listener = listener; }

    public void init() {
        ready = true;
        listener.onInAppLoad(true, OK);
        listener.onQueryInventory(inApps, OK);
    }

    public ArrayList<IApp> getInAppsList() { return inApps; }

    public boolean canBuy() { return ready; }

    public void buyInApp(String sku) {
        if (!paying) {
            listener.onPurchaseInApp(sku, USER_CANCELED);
            return;
        }
        for (IApp app : inApps) {
            if (app.getSku().equals(sku)) app.owned = true;
        }
        listener.onPurchaseInApp(sku, OK);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void destroy() { ready = false; }
}

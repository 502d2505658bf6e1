/*
 * Robolectric tests of HomeActivity's remove-ads purchasing and of IabHelper on its own. Each test
 * first passes Screens.installFromPlay a billing binder, or null, and then drives the activity or
 * helper. startAndQuery waits for the owned-items query by watching the pref_premium preference,
 * and removeAds reads the snackbar the menu action produces. PAID answers setup, query and buy
 * calls with purchase data whose signature doesn't verify.
 */
package uk.co.dravenix.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import uk.co.dravenix.slowcookerrecipes.billing.IabHelper;
import uk.co.dravenix.slowcookerrecipes.billing.IabResult;
import uk.co.dravenix.slowcookerrecipes.billing.Purchase;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Purchase reads productId from this JSON, so the SKU is remove_ads.
     */
    private static final String REMOVE_ADS = "{\"productId\":\"remove_ads\"}";

    /** A Play Store that answers paid: it owns remove_ads and sells it, with a forged signature. */
    private static final IInAppBillingService.Stub PAID = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            Bundle owned = new Bundle();
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                    new ArrayList<>(Arrays.asList(REMOVE_ADS)));
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                    new ArrayList<>(Arrays.asList("Zm9yZ2Vk")));
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle buy = new Bundle();
            // The bundle has no RESPONSE_CODE, which responseCode reads as OK, so
            // launchPurchaseFlow goes on to send this intent.
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent(),
                    PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }
    };

    /**
     * Inventory arrives from a worker thread. Each pass sleeps 10 ms and lets the main looper run,
     * for up to 500 passes (about 5 s), until pref_premium exists.
     */
    private static HomeActivity startAndQuery() throws InterruptedException {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && !preferences.contains("pref_premium"); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertTrue("the owned purchases were queried", preferences.contains("pref_premium"));
        return home;
    }

    /**
     * Selects the remove-ads menu item and returns the snackbar text that results, or null when
     * none is shown.
     */
    private static String removeAds(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.remove_ads));
        return Screens.snackbar((ViewGroup) home.findViewById(R.id.activity_home));
    }

    @Test
    public void removeAdsFollowsTheStore() throws Exception {
        // With no binder installed, remove ads says in-app purchasing is unavailable.
        Screens.installFromPlay(null);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(home.getString(R.string.in_app_purchasing_unavailable), removeAds(home));

        // After the installer package is changed to another store, remove ads shows no snackbar.
        home.getPackageManager().setInstallerPackageName(home.getPackageName(),
                "com.amazon.venezia");
        assertNull(removeAds(Robolectric.setupActivity(HomeActivity.class)));

        // With BillingService's binder the query completes, but premium stays false and remove ads
        // shows the purchase error.
        Screens.installFromPlay(new BillingService().onBind(null));
        home = startAndQuery();
        assertFalse(home.premium);
        assertEquals(home.getString(R.string.google_iap_purchase_error_toast), removeAds(home));
    }

    @Test
    public void onlyAVerifiedPurchaseMakesItPremium() throws Exception {
        Screens.installFromPlay(PAID);
        HomeActivity home = startAndQuery();
        // The owned remove_ads entry fails verification, so the activity is not premium.
        assertFalse(home.premium);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.remove_ads));
        // The activity launches the purchase under request code 2.
        assertEquals(2, shadowOf(home).getLastIntentSenderRequest().requestCode);
        // The result carries OK and the same unverifiable signature, so handleActivityResult
        // reports -1003. The test then expects the error snackbar and pref_premium stored as
        // false, which the default of true in getBoolean makes visible.
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", REMOVE_ADS)
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
        shadowOf(home).receiveResult(new Intent(), Activity.RESULT_OK, bought);
        assertEquals(home.getString(R.string.google_iap_purchase_error_toast),
                Screens.snackbar((ViewGroup) home.findViewById(R.id.activity_home)));
        assertFalse(home.premium);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home)
                .getBoolean("pref_premium", true));
    }

    @Test
    public void billingFaultsAndPurchasesAreReported() throws Exception {
        Screens.installFromPlay(new BillingService().onBind(null));
        // The activity is only created, not started, so it hasn't been set up. Remove ads shows
        // try-again, and the second CrashReporting log entry carries an IllegalStateException.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(home.getString(R.string.in_app_purchasing_unavailable_try_again),
                removeAds(home));
        assertTrue(ShadowLog.getLogsForTag("CrashReporting").get(1).throwable
                instanceof IllegalStateException);

        // Once the query has finished, remove ads logs "purchase started" as the first Analytics
        // entry.
        home = startAndQuery();
        removeAds(home);
        assertEquals("Event: purchase started",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void helperRunsOneOperationAtATime() {
        Screens.installFromPlay(PAID);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The key is never decoded, because every purchase result here is canceled before verify
        // runs.
        IabHelper helper = new IabHelper(activity, "key");
        final IabResult[] results = new IabResult[2];
        IabHelper.PurchaseFinishedListener purchased = new IabHelper.PurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                results[1] = result;
            }
        };
        try {
            // setupDone is still false, so checkSetupDone throws.
            helper.launchPurchaseFlow(activity, "remove_ads", 2, purchased);
            fail("bought before setup");
        } catch (IllegalStateException expected) {
        }
        helper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results[0] = result;
            }
        });
        // The test expects a successful setup answer once the main looper has run.
        Screens.idle();
        assertTrue(results[0].isSuccess());

        // The buy intent goes out and the busy flag stays set, so the second launch throws.
        helper.launchPurchaseFlow(activity, "remove_ads", 2, purchased);
        try {
            helper.launchPurchaseFlow(activity, "remove_ads", 2, purchased);
            fail("two operations at once");
        } catch (IllegalStateException expected) {
        }
        // Request code 1 doesn't match 2, so the result is ignored. Code 2 with null data reports
        // -1002 as a failure and frees the helper.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_CANCELED, null));
        assertTrue(helper.handleActivityResult(2, Activity.RESULT_CANCELED, null));
        assertTrue(results[1].isFailure());
        // This launch succeeds because the canceled result freed the flag. flagEndAsync then frees
        // it by hand, so the last launch doesn't throw either.
        helper.launchPurchaseFlow(activity, "remove_ads", 2, purchased);
        helper.flagEndAsync();
        helper.launchPurchaseFlow(activity, "remove_ads", 2, purchased);
    }
}

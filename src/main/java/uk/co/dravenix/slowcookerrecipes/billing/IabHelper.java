/*
 * Binds to Google Play's billing service, reads the owned in-app items and runs purchase flows
 * through that binding. startSetup must report success first, because setupDone gates
 * queryInventoryAsync and launchPurchaseFlow. startAsync and flagEndAsync share one asyncOperation
 * name, so only one query or purchase can be in flight. Inventory pages are fetched on a worker
 * thread and handed back on the main thread. A purchase starts from a buy intent and ends when the
 * activity passes its result to handleActivityResult. Both paths keep a purchase only when verify
 * accepts its signature.
 */
package uk.co.dravenix.slowcookerrecipes.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, version 3, for in-app items. One operation runs at a time, and a
 * purchase counts only when its signature verifies against the app's public key.
 */
public class IabHelper {

    /**
     * Codes 0, 1 and 3 are compared with Play's answers. The negative codes are set by the helper
     * itself when a call throws or an answer can't be used. IabResult counts only 0 as success.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Every service call names API version 3 and the in-app item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The application context is used so that bindService and unbindService in dispose go through
     * the same long-lived context, whatever context the caller passed.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. setupDone becomes true only
     * when isBillingSupported answered OK.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone;
    /**
     * Name of the operation in flight, null when idle. It is only read and written inside the
     * synchronized startAsync and flagEndAsync.
     */
    private String asyncOperation;
    /**
     * Together with purchaseListener, this holds the pending purchase between launchPurchaseFlow
     * and handleActivityResult. A null listener means no purchase is waiting for a result.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds to the Play Store's billing service; the listener hears whether in-app billing works.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Binding needs an explicit intent: Android 5.0 and later reject implicit intents in
        // bindService, so the Play Store package is named.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A RemoteException becomes -1001, so setupDone stays false and the listener hears
                // "not supported".
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(),
                            ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // For example, Play answering 3 gives setupDone false and a failed IabResult with
                // code 3.
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "In-app billing is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // When no service matches the intent or binding fails, the listener is answered at once
        // with code 3. Otherwise the answer comes later from onServiceConnected.
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose doesn't try to unbind a connection that was never bound.
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks for the owned in-app items on a background thread and answers on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // The setup check comes before startAsync, so a call before setup throws without marking
        // an operation as busy.
        checkSetupDone("queryInventory");
        startAsync("queryInventory");
        // The handler is tied to the main looper, so the listener always runs on the main thread,
        // whichever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh inventory is filled on the worker thread. On failure the listener still
                // gets it, holding whatever pages were added before the error.
                final Inventory inventory = new Inventory();
                IabResult result =
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
                try {
                    queryPurchases(inventory);
                } catch (RecipeException e) {
                    result = e.getError();
                }
                // The busy flag is cleared before posting, so the listener may start another
                // operation, such as a purchase, from inside its callback.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches pages until Play returns no continuation token. The first call passes null, and each
     * later call passes the previous page's token.
     */
    private void queryPurchases(Inventory inventory) throws RecipeException {
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                owned = service.getPurchases(API_VERSION, context.getPackageName(),
                        ITEM_TYPE_INAPP, continuationToken);
            } catch (RemoteException e) {
                throw new RecipeException(IABHELPER_REMOTE_EXCEPTION,
                        "Remote exception while refreshing inventory.", e);
            }
            // Any non-OK page aborts the whole query with Play's code, which the caller turns into
            // the listener's result.
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new RecipeException(response, "Error refreshing inventory.");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data entry i is paired with signature i, and a page missing either list adds
            // nothing. An entry whose signature fails is skipped, but unparsable JSON aborts the
            // query with -1002.
            for (int i = 0; data != null && signatures != null && i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    try {
                        // Inventory keys by SKU, so a second purchase of the same SKU replaces the
                        // first.
                        inventory.addPurchase(new Purchase(data.get(i)));
                    } catch (JSONException e) {
                        throw new RecipeException(IABHELPER_BAD_RESPONSE,
                                "Bad purchase data.", e);
                    }
                }
            }
            // A null or empty token ends the loop after this page.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    /**
     * Starts buying an in-app item. Google Play's answer arrives in the activity's
     * onActivityResult under requestCode, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener) {
        // Same order as the query: the setup check first, then claim the busy flag.
        checkSetupDone("launchPurchaseFlow");
        startAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, "");
            int response = responseCode(buy);
            // On a refusal the listener is never stored, so a later handleActivityResult for this
            // request code returns false.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."),
                        null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The request code and listener are stored before the intent is sent, so the returning
            // result can be matched in handleActivityResult.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // An empty fill-in intent and zero flags are passed. Play's answer reaches the
            // activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            flagEndAsync();
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to start the purchase."), null);
        }
    }

    /**
     * Ends the purchase flow started under requestCode with Google Play's answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes or when nothing is pending, leaving the result to
        // the caller. For example, code 1 while a purchase under code 2 waits returns false, and
        // the purchase stays pending.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before it is called, so a repeated delivery returns
        // false and the callback can launch another purchase.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        // Null data counts as -1002. An extras bundle without RESPONSE_CODE counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        // For example, RESULT_CANCELED with response OK reports 1 (user canceled), and RESULT_OK
        // with null data reports -1002.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            int failure = response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
            listener.onIabPurchaseFinished(new IabResult(failure, "Purchase not made."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Both the data and the signature come from the result intent. A failed check reports
        // -1003 and no purchase.
        if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
        } else {
            try {
                Purchase purchase = new Purchase(purchaseData);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Purchase successful."), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Bad purchase data."), null);
            }
        }
        // True means the helper consumed this result.
        return true;
    }

    /**
     * Public so that callers can free the helper when a purchase result will never arrive. The
     * next operation can then start.
     */
    public synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /**
     * Unbinds only if bound and clears setupDone, so later queries or purchases throw until
     * startSetup succeeds again.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        setupDone = false;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up, so " + operation
                    + " can't start.");
        }
    }

    /**
     * The check and the set are one synchronized step, so two threads can't both claim an idle
     * helper.
     */
    private synchronized void startAsync(String operation) {
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start " + operation + " because "
                    + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private static int responseCode(Bundle bundle) {
        // A null bundle or a missing key reads as 0 (OK). Casting to Number accepts whichever
        // numeric type the bundle stored.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * True only when the signature is a SHA1withRSA signature of the purchase data under the app's
     * public key.
     */
    private boolean verify(String purchaseData, String signature) {
        // Empty data or signature fails before any key work is done.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The public key is decoded from base64 X.509 bytes on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}

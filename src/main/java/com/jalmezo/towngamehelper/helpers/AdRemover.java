/*
 * Sells a single in-app item, "tgh.advertise.disable", through the Google Play billing service,
 * and records its purchase in AppSettings so the banner is hidden. The constructor binds to the
 * billing service only while AppSettings.isAdShown is false. When setup succeeds, setupDone is set
 * and the inventory is queried on a background thread; inventoryListener then records an existing
 * purchase and hides the banner. launchPurchase works only after that setup. It starts the Play
 * purchase screen with request code 10001, and the host activity must pass its activity results to
 * handleActivityResult so the helper can finish the flow and reach purchaseListener.
 */
package com.jalmezo.towngamehelper.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.billing.BillingHelper;
import com.jalmezo.towngamehelper.billing.BillingResult;
import com.jalmezo.towngamehelper.billing.BillingServiceConnection;
import com.jalmezo.towngamehelper.billing.Inventory;
import com.jalmezo.towngamehelper.billing.Purchase;
import com.jalmezo.towngamehelper.billing.QueryInventoryRunnable;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.gui.BannerAdHelper;

/**
 * Class for detecting and handling all purchase ops
 */
public final class AdRemover {
    /**
     * A callback object
     */
    public BannerAdHelper callback;
    /**
     * Stays null when ads were already disabled at construction, and is set to null when setup
     * fails, so each use below checks it for null first.
     */
    BillingHelper billingHelper;
    /**
     * Set to true only by a successful onSetupFinished; until then launchPurchase returns without
     * doing anything.
     */
    boolean setupDone = false;

    /**
     * The main context
     */
    final Context context;

    /**
     * Initializes the instance with the specified context.
     *
     * @param context The main context.
     */
    public AdRemover(Context context) {
        this.context = context;

        // check if add is already removed
        if (!AppSettings.isAdShown(this.context)) {
            // initialize Google Play store for current app
            String lcn = AppSettings.licenseKeyThird
                    + String.valueOf(AppSettings.settingsRequestCode)
                    + AppSettings.licenseKeySecond
                    + String.valueOf(AppSettings.settingsResultCode)
                    + AppSettings.licenseKeyFirst;
            // The key is joined from the AppSettings fields in this exact order, so reordering
            // them changes the string handed to BillingHelper.
            billingHelper = new BillingHelper(this.context, lcn);
        } else {
            // Returning before the listener is created or the service is bound leaves
            // billingHelper null and setupDone false. As a result, this instance's launchPurchase
            // returns at once and handleActivityResult returns false.
            return;
        }

        // create setup listener
        BillingHelper.SetupListener mSetupListener = new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    setupDone = true;
                } else {
                    // Clearing the helper turns later purchase attempts and activity results into
                    // no-ops instead of calls on a helper that failed setup.
                    billingHelper = null;

                    return;
                }

                // query purchases on a background thread
                if (null != billingHelper) {
                    BillingHelper helper = billingHelper;
                    BillingHelper.InventoryListener listener = inventoryListener;
                    // Created on the thread that runs onSetupFinished, so that thread needs a
                    // Looper; the runnable is given this handler, the helper and
                    // inventoryListener.
                    Handler handler = new Handler();
                    helper.dispose();
                    helper.checkSetupDone("queryInventory");
                    // Marks the helper as busy before the background query starts; the result is
                    // delivered to inventoryListener.
                    helper.flagStartAsync("refresh inventory");
                    new Thread(new QueryInventoryRunnable(helper, listener, handler)).start();
                }
            }
        };
        billingHelper.dispose();
        // Setup runs once per helper; a helper that already reports setupDone is rejected instead
        // of being bound a second time.
        if (billingHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // register setup listener and bind to the billing service
        billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, mSetupListener);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play Store app's billing service.
        serviceIntent.setPackage("com.android.vending");
        // Binds only if at least one service answers the intent; a null or empty list takes the
        // else branch.
        if (billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0) != null
                && !billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            billingHelper.context.bindService(serviceIntent, billingHelper.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Reports failure synchronously through the same listener, which clears billingHelper,
            // so a device without the service ends up with no billing at all.
            mSetupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Launches an intent which starts Google Play purchase activity.
     * @param activity An Activity instance.
     */
    public final void launchPurchase(final Activity activity) {
        // Taps made before setup finishes, or when setup never ran or failed, are ignored
        // silently.
        if (!this.setupDone) {
            return;
        }

        // isAdShown becoming true after a purchase in this session makes further taps show a toast
        // instead of starting another purchase.
        if(AppSettings.isAdShown(this.context))
        {
            Toast.makeText(activity, R.string.ads_already_disabled, Toast.LENGTH_SHORT).show();
            return;
        }

        // track the event
        TGHApplication.trackEventFromResource(R.string.event_hit_remove_ads);

        // start purchase
        if (null != billingHelper) {
            BillingHelper helper = billingHelper;
            BillingHelper.PurchaseListener listener = purchaseListener;
            helper.dispose();
            helper.checkSetupDone("launchPurchaseFlow");
            // Every error path below calls flagEndAsync before notifying the listener, so the
            // helper is not left marked busy; the success path leaves the flag set until the
            // activity result arrives.
            helper.flagStartAsync("launchPurchaseFlow");
            if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                helper.flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, null);
                }
            } else {
                try {
                    new StringBuilder("Constructing buy intent for ").append("tgh.advertise.disable")
                            .append(", item type: ").append("inapp");
                    // Asks the billing service (API version 3) for a buy intent for this SKU as a
                    // one-time "inapp" item, with an empty developer payload.
                    Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(),
                            "tgh.advertise.disable", "inapp", "");
                    int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
                    // A nonzero response code becomes an error result carrying that code, and no
                    // purchase screen is opened.
                    if (response != 0) {
                        new StringBuilder("Unable to buy item, Error response: ")
                                .append(BillingHelper.getResponseDesc(response));
                        helper.flagEndAsync();
                        BillingResult result = new BillingResult(response, "Unable to buy item");
                        if (listener != null) {
                            listener.onIabPurchaseFinished(result, null);
                        }
                    } else {
                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        new StringBuilder("Launching buy intent for ").append("tgh.advertise.disable")
                                .append(". Request code: 10001");
                        // The request code, listener and item type are stored on the helper; the
                        // activity result that comes back with code 10001 through
                        // handleActivityResult is matched against them.
                        helper.requestCode = 10001;
                        helper.purchaseListener = listener;
                        helper.purchasingItemType = "inapp";
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(),
                                0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // Each exception type maps to its own error code, and purchaseListener ignores
                    // failures, so the ad state stays unchanged.
                    e.printStackTrace();
                    helper.flagEndAsync();
                    BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                    if (listener != null) {
                        listener.onIabPurchaseFinished(result, null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    helper.flagEndAsync();
                    BillingResult result = new BillingResult(-1001,
                            "Remote exception while starting purchase flow");
                    if (listener != null) {
                        listener.onIabPurchaseFinished(result, null);
                    }
                }
            }
        }

    }

    /**
     * A listener to receive available inventory.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // quit if the query failed
            if (result.isFailure()) {
                // A failed query leaves the ad state as it was; no retry is made by this instance.
                return;
            }

            // does the user have the premium upgrade?
            Purchase activePurchase = inventory.purchaseMap.get("tgh.advertise.disable");
            // An item missing from purchaseMap gives null, and only a purchase whose state equals
            // 0 disables ads.
            if ((null != activePurchase) && (activePurchase.purchaseState == 0)) {
                // if the purchase is ok then disable ad. Remember that the user bought it.
                // save that setting to the settings file
                AppSettings.setAdShown(AdRemover.this.context);
                // hide ad
                if(null != callback) {
                    // The setting is saved even with no callback attached, so the removal still
                    // holds the next time AppSettings is read.
                    callback.hideBanner();
                }
            }
        }
    };

    /**
     * A listener to start purchase process.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            // Must match the SKU requested in launchPurchase, or a successful result is ignored.
            final String targetItem = "tgh.advertise.disable";

            // if purchase failed?
            if (result.isFailure()) {
                return;
            }
            // have we been presented with the item we was looking for?
            if (!purchase.sku.equals(targetItem)) {
                // On success the purchase is expected to be non-null; a purchase of any other SKU
                // returns without saving anything.
                return;
            }

            // say thanks to user
            Toast.makeText(context, R.string.purchase_success, Toast.LENGTH_SHORT).show();

            // save that we have purchase ad removal to the settings file
            AppSettings.setAdShown(AdRemover.this.context);
            // if purchase is ok then hide ad
            if (null != callback) {
                callback.hideBanner();
            }
        }
    };

    /**
     * Returns false when no helper exists, leaving the caller to handle the result itself.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        return null != billingHelper ? billingHelper.handleActivityResult(requestCode, resultCode, data) : false;
    }
}

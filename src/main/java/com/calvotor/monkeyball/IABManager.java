/*
 * Manages the single remove-ads in-app product through the Google Play In-app Billing version 3
 * service interface. It looks up the product's price, starts the purchase screen, reads its result
 * and restores earlier purchases, reporting each state as an IAP_STATE code through
 * SharkInterface.callbackIAP. InitIABHelper must supply the billing service and activity first.
 * Ownership is kept both in memory and in the MyPreferences shared preferences; the memory flag is
 * used while a network is reported, the stored flag otherwise. If the product is not yet found,
 * purchase and restore ask SharkWrapper.activityRef to reconnect with a pending action, and
 * QueryListProducts asks it to continue once the product appears.
 */
package com.calvotor.monkeyball;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.calvotor.f2fextension.Android_Ads;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IABManager {
    /**
     * Values sent through SharkInterface.callbackIAP. One call can send several in sequence, for
     * example START_RESTORING followed by RESTORED or FAILED during a restore.
     */
    public static int IAP_STATE_SUCCEED = 0;
    public static int IAP_STATE_FAILED = 1;
    public static int IAP_STATE_CANCEL = 2;
    public static int IAP_STATE_START_RESTORING = 3;
    public static int IAP_STATE_START_MAKING_PURCHASE = 4;
    public static int IAP_STATE_RESTORED = 5;
    /**
     * Request code passed to startIntentSenderForResult in PurchaseProducts.
     */
    public static final int PICK_IAP = 1001;
    private String LOG = "IAB_SMB";
    public static final String PRODUCT_ID = "supermonkeyball_removeads";

    private Date dateOfReleaseApp;

    private static IABManager __instance = null;
    private String TAG = "IAB_SMB";
    private SharkWrapper mActivity;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set true only by QueryListProducts in this class, once the listing for PRODUCT_ID has been
     * read. Purchase and restore branch on it.
     */
    public boolean isProductAvailable = false;
    /**
     * True from just before the buy intent is requested until FinishPurchase. While it is true,
     * another purchase request shows a dialog instead of opening a second purchase screen.
     */
    private boolean isPurchasing = false;

    private IABManager() {
    }

    /**
     * Creates the shared instance on the first call, with no locking. All the state below lives in
     * that one object.
     */
    public static IABManager getInstance() {
        if (__instance == null) {
            __instance = new IABManager();
        }
        return __instance;
    }

    public void setActivity(SharkWrapper actv) {
        mActivity = actv;
    }

    /**
     * Stores the service and activity used by every later billing call. QueryListProducts skips
     * its work while mService is null. Purchase and restore reach mService only after
     * isProductAvailable is true, and only QueryListProducts with a service sets that.
     */
    public void InitIABHelper(IInAppBillingService service, ServiceConnection serviceConn, SharkWrapper activity) {
        mService = service;
        mActivity = activity;

        dateOfReleaseApp = new Date(Integer.valueOf("117"), Integer.valueOf("04"), Integer.valueOf("01"));
        Log.i(LOG, "dateOfReleaseApp = " + dateOfReleaseApp.getTime() + " - string : " + dateOfReleaseApp.toString());
    }

    /**
     * Asks the billing service for the details of PRODUCT_ID as an in-app item. On RESPONSE_CODE 0
     * it scans the returned JSON entries; for the matching productId it publishes the localized
     * price string to Android_Ads and preferences, marks the product available and continues any
     * pending action. A non-zero code goes to parseErrorCode, which sends FAILED or CANCEL. A
     * remote or JSON error is only printed and leaves isProductAvailable unchanged.
     */
    public void QueryListProducts() {
        if (mService != null) {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(PRODUCT_ID);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            try {
                Log.d(LOG, mActivity.getPackageName());
                Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
                //parse query list to get product information
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    Log.i(LOG, "Success");
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        if (sku.equals(PRODUCT_ID)) {
                            Log.i(LOG, "product = " + sku + " price = " + price);
                            Android_Ads.setPriceStringIAP(price);
                            SharedPreferences playerPrefs = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = playerPrefs.edit();
                            //update locale currency
                            editor.putString(SharkWrapper.LOCALE_CURRENCY, price);
                            editor.apply();
                            isProductAvailable = true;
                            // Called inside the loop, so a purchase or restore deferred while the
                            // product was missing continues as soon as the price is known.
                            queryProductCompleted();
                        }
                    }
                } else {
                    parseErrorCode(response);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the overload below; the flag does not change the flow.
     */
    public void PurchaseProducts(final boolean isPurchase) {
        PurchaseProducts();
    }

    /**
     * Checks run in a fixed order, and every early exit calls FinishPurchase so isPurchasing
     * cannot stay set. No network ends with no state callback. A product not yet listed also sends
     * none but asks for a reconnect with a pending PURCHASE. A purchase in progress shows an error
     * dialog. An owned product reports RESTORED, is saved and shows a dialog. Only when all checks
     * pass is the buy intent requested.
     */
    public void PurchaseProducts() {
        Log.d(TAG, "IAB Purchase Product called");

        // A status of 0 is treated as offline and any other value as online.
        boolean hasNetwork = NetworkStatus.GetInstance().UpdateStatus(mActivity) != 0;
        if (!hasNetwork) {
            FinishPurchase();//No Purchase due to network
            return;
        }
        if (!isProductAvailable) {
            // product not found on Google Play yet: ask to reconnect and retry later
            FinishPurchase();
            SharkWrapper.activityRef.checkGoogleApiClient(SharkWrapper.Pending_Action.PURCHASE);
            return;
        }

        if (isPurchasing == true) {
            showAlertDialogIAP(mActivity.getResources().getString(R.string.invalid_purchase_item));
            FinishPurchase();
            return;
        } else {
            Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing");
            //detect already purchase
            if (IsPurchasedProduct()) {
                //call product callback
                SharkInterface.callbackIAP(IAP_STATE_RESTORED);
                //save purchased state
                SavePurchasedProduct(true);
                showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));
                FinishPurchase();
                return;
            } else {
                Log.d(TAG, "IAB Purchase Product start purchasing");
                try {
                    // Set before the remote call so a second call during the purchase flow hits
                    // the isPurchasing check above. Every failure branch below clears it again.
                    isPurchasing = true;
                    // Requests a buy intent for PRODUCT_ID with a fixed developer payload string.
                    // RESPONSE_CODE 0 means the bundle holds a PendingIntent under BUY_INTENT.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(), PRODUCT_ID,
                            "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Opens the purchase screen under PICK_IAP. isPurchasing stays true until
                        // onPurchaseResult or another path calls FinishPurchase.
                        mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), PICK_IAP, new Intent(), 0, 0, 0);
                        SharkInterface.callbackIAP(IAP_STATE_START_MAKING_PURCHASE);
                    } else {
                        // A non-zero code is reported by parseErrorCode. For code 7, which means
                        // already owned, parseErrorCode also starts a restore.
                        parseErrorCode(response);
                        FinishPurchase();
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "IAB Purchase Product failed " + e.toString());
                    e.printStackTrace();
                    SharkInterface.callbackIAP(IAP_STATE_FAILED);
                    FinishPurchase();
                } catch (IntentSender.SendIntentException e) {
                    Log.d(TAG, "IAB Purchase Product failed " + e.toString());
                    e.printStackTrace();
                    SharkInterface.callbackIAP(IAP_STATE_FAILED);
                    FinishPurchase();
                } catch (Exception e) {
                    Log.d(TAG, "IAB Purchase Product failed " + e.toString());
                    e.printStackTrace();
                    SharkInterface.callbackIAP(IAP_STATE_FAILED);
                    FinishPurchase();
                }
            }
        }
    }

    /** Result of the purchase screen started with PICK_IAP. */
    public void onPurchaseResult(int resultCode, Intent data) {
        // Cleared first so a new purchase can start whatever the outcome.
        FinishPurchase();
        // A missing result Intent is treated as code 6, and a missing RESPONSE_CODE extra defaults
        // to 0.
        int response = (data == null) ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = (data == null) ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs RESULT_OK, code 0 and purchase data whose productId is PRODUCT_ID. Data
        // for another product, or JSON that cannot be parsed, falls through to the FAILED callback
        // at the end.
        if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
            try {
                if (PRODUCT_ID.equals(new JSONObject(purchaseData).getString("productId"))) {
                    SavePurchasedProduct(true);
                    SharkInterface.callbackIAP(IAP_STATE_SUCCEED);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == 1) {
            SharkInterface.callbackIAP(IAP_STATE_CANCEL);
            return;
        }
        SharkInterface.callbackIAP(IAP_STATE_FAILED);
    }

    public void FinishPurchase() {
        //required: finish purchase prcess
        isPurchasing = false;
    }

    /**
     * Takes one of three paths. If the product is listed and not owned, it sends START_RESTORING,
     * reads owned items from the service and reports RESTORED or FAILED. If it is already owned,
     * it reports RESTORED and shows a dialog. If the product is not listed, it reports from cached
     * ownership and, unless isAutoCheckRestore is true, asks for a reconnect with a pending
     * RESTORE.
     */
    public void RestoreProducts(boolean isAutoCheckRestore, boolean isPromptStore) {
        Log.d(TAG, "IAB restore product called");
        boolean isBought = false;
        if (isProductAvailable) {
            //detect already purchase
            if (!IsPurchasedProduct()) {
                //call restore
                SharkInterface.callbackIAP(IAP_STATE_START_RESTORING);
                Log.d(TAG, "IAB restore product called 1");
                try {
                    // A null continuation token asks for the first page of owned in-app items. The
                    // three lists in the reply are parallel and are matched by index in the loop
                    // below.
                    Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    Log.d(TAG, "IAB restore product called s11: " + response);
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            String sku = ownedSkus.get(i);
                            Log.d(TAG, "IAB restore: " + purchaseData + "=" + signature + "=" + sku);
                            if (sku.equals(PRODUCT_ID)) {
                                // Stops at the first owned PRODUCT_ID, so RESTORED is sent at most
                                // once from this loop.
                                isBought = true;
                                //call product callback
                                SharkInterface.callbackIAP(IAP_STATE_RESTORED);
                                Log.d(TAG, "IAB restore product unlock");
                                break;
                            }
                        }

                        if (isBought == true) {
                            //save ads disable
                            SavePurchasedProduct(true);
                        } else {
                            //nothing to restore, callback failed
                            SavePurchasedProduct(false);
                            SharkInterface.callbackIAP(IAP_STATE_FAILED);
                            if (isPromptStore) {
                                SharkWrapper.openGGStore();
                            }
                        }
                    }
                    else { //detect error purchase
                        // parseErrorCode already sends its own FAILED or CANCEL, so the game
                        // receives a second state callback from the next line.
                        parseErrorCode(response);
                        SharkInterface.callbackIAP(IAP_STATE_FAILED);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    SharkInterface.callbackIAP(IAP_STATE_FAILED);
                }
            } else {
                //detect already purchase
                SharkInterface.callbackIAP(IAP_STATE_RESTORED);
                SavePurchasedProduct(true);
                showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));
                FinishPurchase();
            }
        } else {
            if (!isAutoCheckRestore) {
                SharkWrapper.activityRef.checkGoogleApiClient(SharkWrapper.Pending_Action.RESTORE);
            }


            // Without a listing, the answer comes from IsPurchasedProduct: the memory flag when
            // online, the stored flag when offline.
            if (!IsPurchasedProduct()) {
                SharkInterface.callbackIAP(IAP_STATE_FAILED);
            } else {
                SharkInterface.callbackIAP(IAP_STATE_RESTORED);
            }
        }
        Log.d(TAG, "IAB restore product called 2");
        // Runs on every path. When ownership was just saved as true, SavePurchasedProduct has
        // already called setPremiumUserInfo, so it runs a second time here.
        if (IsPurchasedProduct()) {
            SharkInterface.setPremiumUserInfo();
        }
    }

    /**
     * Writes ownership to preferences under NO_AD_SAVE and mirrors it into mHasPurchasedProduct so
     * online checks see it at once. Only true calls setPremiumUserInfo; false just clears the two
     * flags.
     */
    public void SavePurchasedProduct(boolean isFreeAds) {
        //save noads option
        SharedPreferences playerPrefs = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playerPrefs.edit();
        editor.putBoolean(SharkWrapper.NO_AD_SAVE, isFreeAds);
        editor.apply();
        //save local restore
        mHasPurchasedProduct = isFreeAds;
        if(isFreeAds){
            SharkInterface.setPremiumUserInfo();
        }
    }

    /**
     * Starts false in every new process. Until a purchase or restore saves true, online checks
     * report the product as not owned even if the stored flag is true.
     */
    private boolean mHasPurchasedProduct = false;

    /**
     * Chooses its source by connectivity: online it returns mHasPurchasedProduct; offline it
     * returns the stored NO_AD_SAVE flag, defaulting to false. Without an activity it returns
     * false. For example, after a restart with a network, a previous buyer reads as not owned and
     * PurchaseProducts goes on to request a buy intent; if the service answers with code 7,
     * parseErrorCode starts a restore.
     */
    public boolean IsPurchasedProduct() {
        boolean isAdsEnable = false;
        if (mActivity != null) {
            if (NetworkStatus.GetInstance().UpdateStatus(mActivity) != 0) {
                isAdsEnable = mHasPurchasedProduct;
            } else {
                SharedPreferences prefs = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                isAdsEnable = prefs.getBoolean(SharkWrapper.NO_AD_SAVE, false);
            }
        }
        return isAdsEnable;
    }

    /**
     * Logs the meaning of a billing response code and runs a restore for code 7. It then sends
     * CANCEL for code 1 and FAILED for every other value, including 7 and unlisted codes, so for 7
     * the restore's own states come first and FAILED follows them.
     */
    private void parseErrorCode(int response) {
        switch (response) {
            case 1:
                //Purchase cancel
                Log.i(LOG, "User pressed back or canceled a dialog");
                break;
            case 2:
                Log.i(LOG, "Network connection is down");
                break;
            case 3:
                //billing not available
                Log.i(LOG, "Billing API version is not supported for the type requested");
                break;
            case 4:
                //product id not available for sale
                Log.i(LOG, "Requested product is not available for purchase");
                break;
            case 5:
                Log.i(LOG, "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
                break;
            case 6:
                Log.i(LOG, "Fatal error during the API action");
                break;
            case 7:
            {
                Log.i(LOG, "Failure to purchase since item is already owned");
                //restore from in-app library
                RestoreProducts(false, false);
            }
            break;
            case 8:
                Log.i(LOG, "Failure to consume since item is not owned");
                break;
        }

        if (response == 1) {
            SharkInterface.callbackIAP(IAP_STATE_CANCEL);
        } else {
            SharkInterface.callbackIAP(IAP_STATE_FAILED);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The OK button has no action of
     * its own and only dismisses the dialog.
     */
    public void showAlertDialogIAP(final String content) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(IABManager.this.mActivity)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Hands control to SharkWrapper.activityRef.continuePendingAction. The pending actions this
     * class requests through checkGoogleApiClient are PURCHASE and RESTORE.
     */
    public void queryProductCompleted() {
        SharkWrapper.activityRef.continuePendingAction();
    }
}

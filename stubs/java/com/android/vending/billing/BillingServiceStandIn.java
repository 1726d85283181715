// Stand-in for the Play Store's in-app billing service (outside SDK, not available here). It answers
// unpaid: it sells what a test lists with setProduct, and owns nothing until a test calls markOwned
// (or completePurchase, which plays the user paying on the purchase screen).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BillingServiceStandIn extends Service {
    /** The Intent a client binds with (explicit through its package). */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";
    /** Action of the purchase screen that BUY_INTENT opens; its extras carry ITEM_ID and DEVELOPER_PAYLOAD. */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3,
            RESULT_ITEM_UNAVAILABLE = 4, RESULT_DEVELOPER_ERROR = 5, RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Map<String, String> sPrices = new LinkedHashMap<>();
    private static final Set<String> sOwned = new LinkedHashSet<>();

    public static synchronized void setProduct(String sku, String price) { sPrices.put(sku, price); }

    public static synchronized void markOwned(String sku) { sOwned.add(sku); }

    public static synchronized boolean isOwned(String sku) { return sOwned.contains(sku); }

    public static synchronized void reset() { sPrices.clear(); sOwned.clear(); }

    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
    }

    /** The purchase screen's answer after the user paid for sku: marks it owned. */
    public static Intent completePurchase(String sku) {
        markOwned(sku);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(sku))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    /** The purchase screen's answer when the user backs out. */
    public static Intent cancelPurchase() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    static String purchaseData(String sku) {
        try {
            // Only productId, purchaseState and a token built from the sku, whereas Play's
            // purchase data also carries the order id, package name, purchase time and the
            // developer payload given to getBuyIntent.
            return new JSONObject().put("productId", sku).put("purchaseState", 0)
                    .put("purchaseToken", "token." + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Billing(this);
    }

    /** The service's binder; the context makes the purchase screen's PendingIntent. */
    public static class Billing extends IInAppBillingService.Stub {
        private final Context mContext;

        public Billing(Context context) { mContext = context; }

        private static boolean knownType(String type) { return "inapp".equals(type) || "subs".equals(type); }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return (apiVersion >= 3 && knownType(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle out = new Bundle();
            ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (asked == null || !knownType(type)) {
                out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return out;
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (BillingServiceStandIn.class) {
                for (String sku : asked) {
                    String price = sPrices.get(sku);
                    if (price == null) continue;
                    try {
                        // Only productId, type, price and the sku as title, whereas Play's details
                        // carry the product's own title and description plus the price in micros
                        // and its currency code.
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", price).put("title", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            out.putInt("RESPONSE_CODE", RESULT_OK);
            out.putStringArrayList("DETAILS_LIST", details);
            return out;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle out = new Bundle();
            int code;
            synchronized (BillingServiceStandIn.class) {
                code = !sPrices.containsKey(sku) ? RESULT_ITEM_UNAVAILABLE
                        : sOwned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_OK;
            }
            out.putInt("RESPONSE_CODE", code);
            if (code == RESULT_OK) {
                Intent screen = new Intent(PURCHASE_ACTION).setPackage(VENDING_PACKAGE)
                        .putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", developerPayload);
                out.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return out;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            synchronized (BillingServiceStandIn.class) {
                // Only one-time products are listed, so a "subs" query always comes back empty
                // here, whereas Play lists owned subscriptions too.
                if ("inapp".equals(type)) {
                    for (String sku : sOwned) {
                        skus.add(sku);
                        data.add(purchaseData(sku));
                        signatures.add("");
                    }
                }
            }
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", RESULT_OK);
            out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            // Everything comes back in one page, whereas Play sets a continuation token when the
            // owned list is long.
            out.putString("INAPP_CONTINUATION_TOKEN", null);
            return out;
        }
    }
}

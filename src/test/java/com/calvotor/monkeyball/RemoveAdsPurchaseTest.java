/*
 * Tests the remove-ads purchase through the IABManager singleton, with BillingServiceStandIn bound
 * through the shadow application as the store's billing service. A purchase opens its buy screen
 * as an IntentSender request with PICK_IAP, and the result returns through the activity's
 * onActivityResult. A success saves NO_AD_SAVE in "MyPreferences". Calling installBilling before
 * start models a store that is present at launch, and calling it after models one that appears
 * later.
 */
package com.calvotor.monkeyball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_IAB;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remove-ads purchase and restore, on the billing stand-in bound as Android would. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseTest
{
    private static final String SKU = IABManager.PRODUCT_ID;
    private final IABManager iab = IABManager.getInstance();
    private SharkWrapper game;

    /** The singleton outlives each test's activity: no purchase carried in or left behind. */
    @Before @After
    public void clearState() throws Exception
    {
        BillingServiceStandIn.reset();
        iab.isProductAvailable = false;
        // These flags are private and set by reflection. A leftover isPurchasing would turn the
        // next purchase into an alert instead of a screen.
        for (String f : new String[] {"isPurchasing", "mHasPurchasedProduct"}) {
            Field field = IABManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setBoolean(iab, false);
        }
    }

    /** The host side: the Play Store's billing service answers the app's bind. */
    private static void installBilling()
    {
        // The bind intent resolves to a component in the store's package and to the binder from
        // the service's onBind, so the app's bindService connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                BillingServiceStandIn.bindIntent(), new ComponentName("com.android.vending", "Billing"),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
    }

    private SharkWrapper start()
    {
        game = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private SharedPreferences prefs() { return game.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE); }

    /**
     * Null when no buy screen has opened; tests compare with assertSame to tell whether a new
     * screen appeared.
     */
    private ShadowActivity.IntentSenderRequest buyScreen() { return shadowOf(game).getLastIntentSenderRequest(); }

    /**
     * Throws NullPointerException if no alert has been shown.
     */
    private String lastAlert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    @Test
    public void startQueriesThePrice()
    {
        BillingServiceStandIn.setProduct(SKU, "$4.56");
        installBilling();
        start();
        assertTrue(iab.isProductAvailable);
        // The full price string goes under LOCALE_CURRENCY, while getNumberIAP gives only the
        // number, "4.56".
        assertEquals("4.56", Android_Ads.getNumberIAP());
        assertEquals("$4.56", prefs().getString(SharkWrapper.LOCALE_CURRENCY, null));
        assertTrue(Android_IAB.isSupportGooglePlayPass());
        assertFalse(iab.IsPurchasedProduct());
    }

    @Test
    public void purchaseWaitsForBillingThenSavesAndStopsAds()
    {
        start(); // the Play Store is not there yet
        assertFalse(iab.isProductAvailable);
        assertFalse(Android_IAB.isSupportGooglePlayPass());

        BillingServiceStandIn.setProduct(SKU, "$0.99");
        installBilling();
        iab.PurchaseProducts(); // reconnects; the purchase goes on once the product is known
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest screen = buyScreen();
        assertNotNull(screen);
        assertEquals(IABManager.PICK_IAP, screen.requestCode);

        // A second purchase while one is pending opens no new screen and shows
        // invalid_purchase_item instead.
        iab.PurchaseProducts(); // a second tap while the screen is up
        assertSame(screen, buyScreen());
        assertEquals(game.getString(R.string.invalid_purchase_item), lastAlert());

        game.onActivityResult(IABManager.PICK_IAP, Activity.RESULT_OK, BillingServiceStandIn.completePurchase(SKU));
        assertTrue(prefs().getBoolean(SharkWrapper.NO_AD_SAVE, false));
        assertTrue(iab.IsPurchasedProduct()); // the check every ad passes through

        // Once bought, a purchase shows already_purchase and opens no screen.
        iab.PurchaseProducts();
        assertSame(screen, buyScreen());
        assertEquals(game.getString(R.string.already_purchase), lastAlert());
    }

    @Test
    public void cancelFailureAndOffline()
    {
        BillingServiceStandIn.setProduct(SKU, "$0.99");
        installBilling();
        start();
        iab.PurchaseProducts();
        ShadowActivity.IntentSenderRequest first = buyScreen();
        game.onActivityResult(IABManager.PICK_IAP, Activity.RESULT_CANCELED, BillingServiceStandIn.cancelPurchase());
        assertFalse(iab.IsPurchasedProduct());

        iab.PurchaseProducts(); // the cancel ended the purchase: a new screen, no alert
        assertNotSame(first, buyScreen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // RESULT_OK with no data counts neither as a purchase nor as a save.
        game.onActivityResult(IABManager.PICK_IAP, Activity.RESULT_OK, null);
        assertFalse(iab.IsPurchasedProduct());
        assertFalse(prefs().getBoolean(SharkWrapper.NO_AD_SAVE, false));

        // Offline: no purchase starts, and the answer comes from the saved state
        prefs().edit().putBoolean(SharkWrapper.NO_AD_SAVE, true).commit();
        assertFalse(iab.IsPurchasedProduct());
        ShadowActivity.IntentSenderRequest last = buyScreen();
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, null);
        iab.PurchaseProducts();
        assertSame(last, buyScreen());
        assertTrue(iab.IsPurchasedProduct());
    }

    @Test
    public void restoreReconnectsOnlyWhenAsked()
    {
        start();
        BillingServiceStandIn.setProduct(SKU, "$0.99");
        BillingServiceStandIn.markOwned(SKU); // bought before, on this account
        installBilling();
        iab.RestoreProducts(true, false); // the automatic check does not reconnect
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Android_IAB.isSupportGooglePlayPass());
        assertFalse(iab.IsPurchasedProduct());

        // An explicit restore reconnects, finds the owned product, and saves the flag.
        iab.RestoreProducts(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(iab.IsPurchasedProduct());
        assertTrue(prefs().getBoolean(SharkWrapper.NO_AD_SAVE, false));
    }

    @Test
    public void restoreNothingOwnedAndAlreadyOwnedOnTheStore()
    {
        BillingServiceStandIn.setProduct(SKU, "$0.99");
        installBilling();
        start();
        // Nothing owned still writes NO_AD_SAVE, as false, and opens nothing unless the second
        // argument asks for the store page.
        iab.RestoreProducts(false, false);
        assertTrue(prefs().contains(SharkWrapper.NO_AD_SAVE));
        assertFalse(prefs().getBoolean(SharkWrapper.NO_AD_SAVE, true));
        assertNull(shadowOf(game).getNextStartedActivity());
        iab.RestoreProducts(false, true); // nothing to restore: the store page when asked
        assertEquals("market://details?id=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getDataString());

        BillingServiceStandIn.markOwned(SKU); // bought on another device
        iab.PurchaseProducts(); // the store answers "already owned": restored, no purchase screen
        assertNull(buyScreen());
        assertTrue(iab.IsPurchasedProduct());
        assertTrue(prefs().getBoolean(SharkWrapper.NO_AD_SAVE, false));
    }
}

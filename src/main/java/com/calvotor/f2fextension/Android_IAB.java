/*
 * onConnectBillingClient binds the Play billing service from the activity held in Android_Utils.
 * The static ServiceConnection then hands the service to IABManager and starts a product query.
 * Static fields track the bound service, a bind in progress and which activity owns the binding.
 * isSupportGooglePlayPass asks the bound service about subscriptions.
 */
package com.calvotor.f2fextension;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.calvotor.monkeyball.IABManager;
import com.calvotor.monkeyball.SharkWrapper;

/**
 * Connects the Play billing service and hands it to IABManager. A second call while connected only
 * queries the product again (which also runs a pending purchase or restore). The binding belongs to
 * the activity that made it: a new activity binds anew.
 */
public class Android_IAB
{
    private static final String TAG = "Android_IAB";
    private static IInAppBillingService mService = null;
    /**
     * Set while a bind is pending, so repeated calls do not bind twice.
     */
    private static boolean mBinding = false;
    /**
     * The activity that made the current binding, compared by reference.
     */
    private static Context mOwner = null;

    private static final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Cleared first, so a later call can bind again even when the binder turns out to be
            // unusable.
            mBinding = false;
            mService = IInAppBillingService.Stub.asInterface(binder);
            if (mService == null) {
                Log.e(TAG, "billing service not available");
                return;
            }
            // The ServiceConnection itself is passed along with the service and the activity,
            // which must be a SharkWrapper.
            IABManager.getInstance().InitIABHelper(mService, this, (SharkWrapper) Android_Utils.getActivity());
            IABManager.getInstance().QueryListProducts();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static void onConnectBillingClient()
    {
        // A different activity resets the state, so the steps below bind again from the new one.
        if (mOwner != Android_Utils.getActivity()) {
            mOwner = Android_Utils.getActivity();
            mService = null;
            mBinding = false;
        }
        if (mService != null) {
            IABManager.getInstance().QueryListProducts();
            return;
        }
        if (mBinding) return;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        mBinding = true;
        if (!Android_Utils.getActivity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // bindService returned false, so no connection callback will come; clearing the flag
            // lets a later call retry.
            mBinding = false;
        }
    }

    /** Play Pass is sold as a subscription: supported when the bound service supports subscriptions. */
    public static boolean isSupportGooglePlayPass()
    {
        if (mService == null) return false;
        try {
            // A response of 0 counts as supported; a remote failure reads as unsupported.
            return mService.isBillingSupported(3, Android_Utils.getActivity().getPackageName(), "subs") == 0;
        } catch (RemoteException e) {
            return false;
        }
    }
}

// Stand-in for Google Play services' GoogleApiClient (outside SDK, not available here): connect()
// succeeds on the main looper when the services are installed and an account is signed in
// (GoogleSignIn), else reports the failure; disconnect() drops the connection.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    private GoogleApiClient(Builder b) {
        mContext = b.mContext; mCallbacks = b.mCallbacks; mFailedListener = b.mFailedListener;
    }

    public boolean isConnected() { return mConnected; }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mConnected) return;
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            // Always demands a signed-in account, whatever APIs were added; the real client asks
            // only for what its APIs need.
            if (code == ConnectionResult.SUCCESS && GoogleSignIn.getLastSignedInAccount(mContext) == null)
                code = ConnectionResult.SIGN_IN_REQUIRED;
            if (code != ConnectionResult.SUCCESS) {
                if (mFailedListener != null) mFailedListener.onConnectionFailed(new ConnectionResult(code));
                return;
            }
            mConnected = true;
            if (mCallbacks != null) mCallbacks.onConnected(null);
        });
    }

    public void disconnect() { mConnected = false; }

    public void reconnect() { disconnect(); connect(); }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context; mCallbacks = callbacks; mFailedListener = failedListener;
        }

        /**
         * Ignored here, and build() accepts a builder with no API; the real builder records APIs
         * and scopes and requires at least one API.
         */
        public <O> Builder addApi(Api<O> api, O options) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}

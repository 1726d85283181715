// Stand-in for the AerServ SDK's AerServConfig (outside SDK, not available here): the context,
// placement id and event listener of a request.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final Context context;
    final String placementId;
    AerServEventListener eventListener;

    public AerServConfig(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        eventListener = listener;
        return this;
    }
}

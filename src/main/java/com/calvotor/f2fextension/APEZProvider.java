/*
 * Serves expansion-file assets through the inherited zip content provider under one fixed
 * authority.
 */
package com.calvotor.f2fextension;

import android.net.Uri;

public class APEZProvider extends com.android.vending.expansion.zipfile.APEZProvider {
    private static final String AUTHORITY = "com.calvotor.monkeyball";
    private static final String CONTENT_PREFIX = "content://";
    /**
     * Built from the same authority that getAuthority returns, so URIs made from it resolve to
     * this provider.
     */
    public static final Uri ASSET_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY);

    @Override // com.android.vending.expansion.zipfile.APEZProvider
    public String getAuthority() {
        return AUTHORITY;
    }
}

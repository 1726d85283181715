// Stand-in for Play Games' GamesClient (outside SDK, not available here): keeps the view and
// gravity that Play Games popups would use.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View mPopupView;
    private int mPopupGravity;

    GamesClient() {}

    /**
     * Only stored; the real client anchors popups here.
     */
    public void setViewForPopups(View view) { mPopupView = view; }
    public void setGravityForPopups(int gravity) { mPopupGravity = gravity; }
    public View getViewForPopups() { return mPopupView; }
    public int getGravityForPopups() { return mPopupGravity; }
}

// Stand-in for the cross-promotion grid SDK's GridInterstitial (outside library, not available here):
// only the listener told when the grid is shown and hidden.
package com.calvotor.ptxpromo;

public class GridInterstitial {
    public interface GridEventListener {
        void onShow();

        void onHide();
    }
}

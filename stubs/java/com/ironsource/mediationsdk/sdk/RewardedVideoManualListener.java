// Stand-in for the IronSource SDK's rewarded video listener for manual loading (outside SDK, not
// available here): the callbacks its stand-in makes.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/**
 * IronSource's listener also has the availability-changed, started, ended and clicked callbacks,
 * which this stub lacks, so implementations here need not define them.
 */
public interface RewardedVideoManualListener {
    void onRewardedVideoAdReady();

    void onRewardedVideoAdLoadFailed(IronSourceError error);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdShowFailed(IronSourceError error);

    void onRewardedVideoAdRewarded(Placement placement);

    void onRewardedVideoAdClosed();
}

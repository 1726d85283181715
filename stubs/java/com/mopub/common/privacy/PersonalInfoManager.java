// Stand-in for the MoPub SDK's PersonalInfoManager (outside SDK, not available here): keeps the
// user's consent and whether GDPR was forced to apply.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean gdprApplies = false;

    public void grantConsent() {
        consentStatus = ConsentStatus.EXPLICIT_YES;
    }

    public void revokeConsent() {
        consentStatus = ConsentStatus.EXPLICIT_NO;
    }

    public void forceGdprApplies() {
        gdprApplies = true;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return consentStatus;
    }

    /**
     * Gives false until forceGdprApplies is called; MoPub's gdprApplies returns a Boolean that is
     * null while this is not yet known.
     */
    public boolean gdprApplies() {
        return gdprApplies;
    }
}

// Stand-in for the AerServ SDK's AerServEvent (outside SDK, not available here): the events its
// interstitial stand-in reports.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED,
    AD_FAILED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_COMPLETED,
    AD_DISMISSED
}

// Stand-in for Google Play services' task listener (outside SDK, not available here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

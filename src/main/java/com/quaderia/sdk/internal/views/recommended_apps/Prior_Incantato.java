/*
 * Runnable bound to one RecommendedAppsViewPager that, when run, calls
 * RecommendedAppsViewPager.access$3300 on the pager, then the pager's Orchideous method.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

final class Prior_Incantato implements Runnable {
    final RecommendedAppsViewPager pager;

    Prior_Incantato(RecommendedAppsViewPager pager) {
        this.pager = pager;
    }

    @Override // java.lang.Runnable
    public void run() {
        RecommendedAppsViewPager.access$3300(this.pager);
        this.pager.Orchideous();
    }
}

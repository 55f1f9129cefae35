package com.galleto.doodle_magic_pen.other;

/**
 * Platform ads and billing.
 */
public interface Monetizable {
    /**
     * Starts the premium purchase; the listener hears only of a completed purchase.
     */
    void purchase(PurchaseListener purchaseListener);

    void showVideoAd();
}

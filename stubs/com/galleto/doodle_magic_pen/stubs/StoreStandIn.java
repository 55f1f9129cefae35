package com.galleto.doodle_magic_pen.stubs;

import com.galleto.doodle_magic_pen.other.Monetizable;
import com.galleto.doodle_magic_pen.other.PurchaseListener;

/**
 * Stand-in for the ads and billing services, which are not part of this program. No store is
 * reachable, so a purchase never completes, and no ad is shown.
 */
public class StoreStandIn implements Monetizable {

    @Override
    public void purchase(PurchaseListener purchaseListener) {
        System.err.println("No store is available: the purchase was not made.");
    }

    @Override
    public void showVideoAd() {
        System.err.println("A video ad would show here.");
    }
}

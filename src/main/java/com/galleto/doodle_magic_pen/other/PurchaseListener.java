/*
 * The platform calls this back once the premium purchase completes.
 */
package com.galleto.doodle_magic_pen.other;

public interface PurchaseListener {
    void onPurchase();
}

/*
 * Stand-in for the app store's in-app purchase (billing service), which cannot be had here.
 * Nothing is ever bought: purchase answers no receipt, unless a test has set one for the product.
 */
package com.zenvono.store;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AppStore {
    private static final Map<String, String> receipts = new HashMap<>();

    /**
     * The receipt of the purchase, or null when nothing was bought.
     */
    public static String purchase(Activity activity, String productId) {
        return receipts.remove(productId);
    }

    /**
     * For a test's own call only: the next purchase of that product answers this receipt.
     */
    public static void setReceiptForTest(String productId, String receipt) {
        receipts.put(productId, receipt);
    }
}

package uk.co.dravenix.slowcookerrecipes.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app items owned, by SKU; IabHelper adds only purchases whose signature verifies.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}

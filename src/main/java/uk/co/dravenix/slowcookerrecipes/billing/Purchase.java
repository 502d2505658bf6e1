package uk.co.dravenix.slowcookerrecipes.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data JSON that Google Play signs.
 */
public class Purchase {
    private final String sku;

    Purchase(String purchaseData) throws JSONException {
        this.sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}

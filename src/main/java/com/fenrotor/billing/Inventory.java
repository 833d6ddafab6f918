package com.fenrotor.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the store's details of the asked SKUs and the purchases the user owns.
 */
public class Inventory {
    Map<String, String> mSkuMap = new LinkedHashMap<String, String>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    /** Every SKU's details, as one JSON array for Unity. */
    public String getAllSkuDetails() {
        JSONArray details = new JSONArray();
        for (String json : mSkuMap.values()) {
            try {
                details.put(new JSONObject(json));
            } catch (JSONException e) {
                // Play's details are JSON; a broken one is left out.
            }
        }
        return details.toString();
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(String sku, String json) {
        mSkuMap.put(sku, json);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}

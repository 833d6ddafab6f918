/*
 * Parses one purchase record's JSON into its SKU, developer payload and token, keeping the raw
 * JSON and the signature as given.
 */
package com.fenrotor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play reports it: the purchase data JSON and its signature.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException here, so no Purchase is built; absent fields become
        // empty strings, not null.
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Uses "token" when present, otherwise "purchaseToken", otherwise an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return mOriginalJson;
    }
}

/*
 * Stand-in for Google Play's in-app billing service (billing is not rebuilt here). It answers the
 * version 3 protocol from the products the run lists. Purchases go unpaid: the store screen that
 * getBuyIntent prepares answers "user cancelled". Only a test may set paid, and then the store
 * screen answers with a purchase signed by the store's own RSA key (publicKey() gives its half).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final Map<String, JSONObject> sProducts = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
    private static KeyPair sKeys;
    private static boolean sPaid;
    private static int sOrder;

    static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static String publicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static void addProduct(String sku, String price, String title) {
        try {
            sProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", price).put("title", title).put("description", title));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static synchronized KeyPair keys() {
        if (sKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                sKeys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sKeys;
    }

    private static String sign(String data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys().getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // packageName is ignored and only the inapp type passes. Play's service also reports
            // subs as supported at version 3.
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        // packageName and type are ignored, so every listed product is returned whatever type was
        // asked for, unlike Play, which answers per type.
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (sProducts.containsKey(sku)) details.add(sProducts.get(sku).toString());
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!sProducts.containsKey(sku)) return response(4);
            if (sOwned.containsKey(sku)) return response(7);
            Intent screen = new Intent().setComponent(new ComponentName(PACKAGE, PACKAGE + ".billing.PurchaseActivity"));
            if (!sPaid) {
                screen.putExtra("RESPONSE_CODE", 1);
            } else {
                try {
                    String token = "token-" + (++sOrder) + "-" + sku;
                    String data = new JSONObject().put("orderId", "GPA.0000-" + sOrder).put("packageName", packageName)
                            .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                    String signature = sign(data);
                    sOwned.put(sku, new String[]{data, signature, token});
                    screen.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
                } catch (JSONException | GeneralSecurityException e) {
                    return response(6);
                }
            }
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, sOrder, screen, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        // Play filters by type and pages long lists with INAPP_CONTINUATION_TOKEN. This stub
        // ignores both arguments and returns every owned item in one bundle with no token.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (Map.Entry<String, String[]> owned : sOwned.entrySet()) {
                items.add(owned.getKey());
                data.add(owned.getValue()[0]);
                signatures.add(owned.getValue()[1]);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Map.Entry<String, String[]> owned : sOwned.entrySet()) {
                if (owned.getValue()[2].equals(purchaseToken)) {
                    sOwned.remove(owned.getKey());
                    return 0;
                }
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

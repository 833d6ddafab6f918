package com.fenrotor.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The signature check every purchase passes through. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    static String sign(KeyPair keys, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes());
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void purchaseMustBeSignedByTheKeyTheAppWasGiven() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair store = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        String key = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"gem\",\"purchaseToken\":\"t\"}";
        assertTrue(IabHelper.verifyPurchase(key, data, sign(store, data)));
        assertFalse("other key", IabHelper.verifyPurchase(key, data, sign(other, data)));
        assertFalse("changed data", IabHelper.verifyPurchase(key, data.replace("gem", "vip"), sign(store, data)));
        assertFalse("no signature", IabHelper.verifyPurchase(key, data, ""));
        assertFalse("broken key", IabHelper.verifyPurchase("not-a-key", data, sign(store, data)));
    }
}

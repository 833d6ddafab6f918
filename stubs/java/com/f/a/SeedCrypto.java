/*
 * Stand-in for the SEED cipher library: setKey(key) sets the key (its first 16 bytes,
 * zero-padded), encrypt(data) encrypts UTF-8 text with SEED (ECB, PKCS#7 padding) on BouncyCastle
 * and gives it as lowercase hex, safe in a URL.
 */
package com.f.a;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SeedCrypto {
    private byte[] mKey = new byte[16];

    public void setKey(String key) {
        mKey = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    public String encrypt(String data) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
        cipher.init(true, new KeyParameter(mKey));
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) hex.append(String.format("%02x", out[i]));
        return hex.toString();
    }
}

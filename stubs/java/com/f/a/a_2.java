/*
 * Stand-in for the SEED cipher library under the obfuscated name the login SDK calls: a(key) sets
 * the key (its first 16 bytes, zero-padded), b(data) encrypts UTF-8 text with SEED (ECB, PKCS#7
 * padding) on BouncyCastle and gives it as lowercase hex, safe in a URL.
 */
package com.f.a;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class a_2 {
    private byte[] mKey = new byte[16];

    public void a(String key) {
        mKey = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    public String b(String data) throws Exception {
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

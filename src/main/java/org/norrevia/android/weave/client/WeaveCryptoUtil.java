package org.norrevia.android.weave.client;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the key bundle of a sync key: both keys are HMAC-SHA256 of the sync key over the
 * bundle name and the username, ending in 1 for the encryption key and in 2 for the HMAC key,
 * whose input starts with the encryption key.
 */
public class WeaveCryptoUtil {
    private static final WeaveCryptoUtil INSTANCE = new WeaveCryptoUtil();
    private static final String KEY_BUNDLE = "Sync-AES_256_CBC-HMAC256";

    public static WeaveCryptoUtil getInstance() {
        return INSTANCE;
    }

    public static byte[] deriveEncryptionKey(byte[] syncKey, String username) throws GeneralSecurityException {
        return derive(syncKey, new byte[0], username, 1);
    }

    public static byte[] deriveHmacKey(byte[] syncKey, byte[] encKey, String username) throws GeneralSecurityException {
        return derive(syncKey, encKey, username, 2);
    }

    private static byte[] derive(byte[] syncKey, byte[] prefix, String username, int counter) throws GeneralSecurityException {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.write(prefix, 0, prefix.length);
        byte[] info = WeaveUtil.toBytes(KEY_BUNDLE + username);
        input.write(info, 0, info.length);
        input.write(counter);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(syncKey, "HmacSHA256"));
        return mac.doFinal(input.toByteArray());
    }
}

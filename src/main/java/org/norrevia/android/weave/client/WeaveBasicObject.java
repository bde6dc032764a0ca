/*
 * Decrypts server records in two stages. WeaveEncryptedObject checks an HMAC-SHA256 of the
 * ciphertext text against the stored hex hmac, then base64-decodes the ciphertext and IV and
 * AES-CBC decrypts them into JSON. The outer decrypt first decodes the user's secret into key
 * bytes and derives an encryption key and an HMAC key from them and the username. It uses those
 * keys to unlock the server's key bundle and get the bulk keys, and finally decrypts its own
 * payload with the bulk keys.
 */
package org.norrevia.android.weave.client;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeaveBasicObject {
    public final JSONObject json;

    public static class WeaveEncryptedObject {
        /**
         * Expects the string fields ciphertext, IV and hmac.
         */
        public final JSONObject json;

        public WeaveEncryptedObject(JSONObject json) {
            this.json = json;
        }

        /**
         * The MAC is checked before any decryption; a mismatch throws "mac failed" and nothing is
         * decrypted.
         */
        public JSONObject decrypt(Key key, Key hmacKey) throws GeneralSecurityException, JSONException {
            WeaveCryptoUtil weaveCryptoUtil = WeaveCryptoUtil.getInstance();
            String ciphertext = this.json.getString("ciphertext");
            String iv = this.json.getString("IV");
            String hmac = this.json.getString("hmac");
            Objects.requireNonNull(weaveCryptoUtil);
            Mac mac = Mac.getInstance("HMACSHA256", "BC");
            mac.init(hmacKey);
            // The MAC covers the base64 ciphertext text itself, not the decoded bytes.
            byte[] hmacInput = WeaveUtil.toBytes(ciphertext);
            byte[] hmacBytes = mac.doFinal(hmacInput);
            HexEncoder hexEncoder = Hex.encoder;
            int length = hmacBytes.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Objects.requireNonNull(hexEncoder);
            // hex-encode the computed MAC
            for (int i = 0; i < 0 + length; i++) {
                // Masking turns signed bytes into 0..255, so byte -1 becomes 255 and is written as
                // the table entries for 15 and 15.
                int value = hmacBytes[i] & 255;
                byteArrayOutputStream.write(hexEncoder.encodingTable[value >>> 4]);
                byteArrayOutputStream.write(hexEncoder.encodingTable[value & 15]);
            }
            // The comparison ignores case, so stored hex in either case matches.
            if (hmac.equalsIgnoreCase(WeaveUtil.bytesToString(byteArrayOutputStream.toByteArray()))) {
                byte[] cipherBytes = Base64.decode(ciphertext);
                byte[] ivBytes = Base64.decode(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING", "BC");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, key, new IvParameterSpec(ivBytes));
                byte[] plainBytes = cipher.doFinal(cipherBytes);
                // plainText stays null if doFinal returns null.
                String plainText = null;
                if (plainBytes != null) {
                    try {
                        plainText = new String(plainBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return new JSONObject(plainText);
            }
            throw new GeneralSecurityException("mac failed");
        }
    }

    public WeaveBasicObject(URI uri, JSONObject json) {
        this.json = json;
    }

    /**
     * Each call fetches the key bundle from the server again, and it needs a non-null userWeave.
     */
    public JSONObject decrypt(UserWeave userWeave, char[] secret) throws GeneralSecurityException, WeaveException, JSONException {
        // The own payload is parsed first, so a malformed record fails before any key work.
        WeaveEncryptedObject weaveEncryptedObject = new WeaveEncryptedObject(new JSONObject(this.json.getString("payload")));
        // Base32-decode the sync key; '8' and '9' stand for 'L' and 'O'
        String encodedKey = new String(secret).replace('8', 'L').replace('9', 'O');
        // Each character carries five bits, so 26 characters give 130 bits, which floor to 16
        // bytes.
        int keyLength = encodedKey.length() * 5 / 8;
        byte[] syncKey = new byte[keyLength];
        int bitOffset = 0;
        int byteIndex = 0;
        for (int pos = 0; pos < encodedKey.length(); pos++) {
            // Characters below '0', characters past the lookup table, and digits mapped to 255 are
            // skipped.
            int lookupIndex = encodedKey.charAt(pos) - 48;
            if (lookupIndex >= 0) {
                int[] lookup = Base32.lookup;
                if (lookupIndex < lookup.length) {
                    int digit = lookup[lookupIndex];
                    if (digit != 255) {
                        // bitOffset counts the bits already filled in the current byte. With 3 or
                        // fewer filled, the 5-bit digit fits in this byte. Starting from 0, the
                        // digit is shifted left by 3; starting from 3, it reaches 8, wraps to 0,
                        // lands in the low bits, and the index moves on.
                        if (bitOffset <= 3) {
                            bitOffset += 5;
                            bitOffset %= 8;
                            if (bitOffset == 0) {
                                syncKey[byteIndex] = (byte) (digit | syncKey[byteIndex]);
                                // Decoding stops once every byte is filled, and any leftover bits
                                // are dropped.
                                if (++byteIndex >= keyLength) {
                                    break;
                                }
                            } else {
                                syncKey[byteIndex] = (byte) (digit << 8 - bitOffset | syncKey[byteIndex]);
                            }
                        } else {
                            // With more than 3 bits filled, the digit spans two bytes. From 6
                            // filled, the offset becomes 3: digit>>>3 fills the last 2 bits, and
                            // digit<<5 puts the remaining 3 bits at the top of the next byte.
                            bitOffset += 5;
                            bitOffset %= 8;
                            syncKey[byteIndex] |= digit >>> bitOffset;
                            if (++byteIndex >= keyLength) {
                                break;
                            }
                            syncKey[byteIndex] = (byte) (digit << 8 - bitOffset | syncKey[byteIndex]);
                        }
                    }
                }
            }
        }
        Objects.requireNonNull(userWeave);
        SecretKeySpec bulkKeySpec;
        SecretKeySpec bulkHmacKeySpec;
        try {
            // The encryption key is derived first because deriving the HMAC key takes it as input.
            byte[] encryptionKey = WeaveCryptoUtil.deriveEncryptionKey(syncKey, userWeave.username);
            SecretKeySpec encryptionKeySpec = new SecretKeySpec(encryptionKey, "AES");
            byte[] hmacKey = WeaveCryptoUtil.deriveHmacKey(syncKey, encryptionKey, userWeave.username);
            SecretKeySpec hmacKeySpec = new SecretKeySpec(hmacKey, "AES");
            JSONObject keysPayload;
            try {
                URI uri = userWeave.buildUri("/storage/crypto/keys");
                JSONObject keysObject = new JSONObject(userWeave.fetch(uri).body);
                keysPayload = new JSONObject(keysObject.getString("payload"));
            } catch (JSONException e) {
                throw new WeaveException(e);
            }
            // The key bundle is verified and decrypted with the derived keys; its default array
            // holds the base64 bulk encryption key at index 0 and the bulk HMAC key at index 1.
            JSONArray keys = new WeaveEncryptedObject(keysPayload).decrypt(encryptionKeySpec, hmacKeySpec).getJSONArray("default");
            String encodedBulkKey = keys.getString(0);
            String encodedBulkHmacKey = keys.getString(1);
            bulkKeySpec = new SecretKeySpec(Base64.decode(encodedBulkKey), "AES");
            bulkHmacKeySpec = new SecretKeySpec(Base64.decode(encodedBulkHmacKey), "AES");
        } catch (JSONException e2) {
            throw new WeaveException(e2);
        }
        return weaveEncryptedObject.decrypt(bulkKeySpec, bulkHmacKeySpec);
    }
}

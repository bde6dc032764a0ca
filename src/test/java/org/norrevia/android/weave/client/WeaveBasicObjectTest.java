/*
 * Checks WeaveBasicObject.decrypt against a local HTTP server that serves one encrypted keys
 * record for user alice. Before each test, a bulk key pair is wrapped in a "default" bundle and
 * sealed with keys that WeaveCryptoUtil derives from a random sync key, and the result is served.
 * The tests then seal records with the bulk pair and decrypt them with the sync key in its typed
 * base32 form. One test expects the title back. One breaks the record's HMAC and expects
 * GeneralSecurityException. One asks as a user the server has no path for and expects
 * WeaveException.
 */
package org.norrevia.android.weave.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaveBasicObjectTest {
    /**
     * One generator supplies every key and IV, and JUnit makes a new instance per test, so each
     * test gets fresh sync and bulk keys.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final byte[] syncKey = random(16);
    private final byte[] bulkKey = random(32);
    private final byte[] bulkHmacKey = random(32);
    private HttpServer server;
    private UserWeave user;

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** The sync key as a user types it: lower-case base32, with 8 for l and 9 for o. */
    private String typedSyncKey() {
        String alphabet = "abcdefghijklmnopqrstuvwxyz234567";
        StringBuilder s = new StringBuilder();
        int buf = 0;
        int bits = 0;
        for (byte x : syncKey) {
            // Only the low bits still waiting to be written are read, and at most 12 are pending
            // after a byte is added, so bits the left shift pushes out of the int never matter.
            buf = (buf << 8) | (x & 255);
            bits += 8;
            while (bits >= 5) {
                s.append(alphabet.charAt((buf >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // 16 bytes are 128 bits, so 25 full characters leave 3 bits; shifting them up by 2 fills
        // the 26th character with two zero bits.
        s.append(alphabet.charAt((buf << (5 - bits)) & 31));
        return s.toString().replace('l', '8').replace('o', '9');
    }

    /**
     * Seals clear as AES-CBC with a fresh random IV and PKCS#5 padding. It then takes HMAC-SHA256
     * over the Base64 text of the ciphertext, not its raw bytes, and writes the digest as
     * lower-case hex. The result is the JSON text holding ciphertext, IV and hmac.
     */
    private static String encrypt(JSONObject clear, byte[] key, byte[] hmacKey) throws Exception {
        byte[] iv = random(16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String ciphertext = Base64.getEncoder().encodeToString(cipher.doFinal(clear.toString().getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(ciphertext.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return new JSONObject().put("ciphertext", ciphertext).put("IV", Base64.getEncoder().encodeToString(iv))
                .put("hmac", hex).toString();
    }

    @Before
    public void startServer() throws Exception {
        byte[] encKey = WeaveCryptoUtil.deriveEncryptionKey(syncKey, "alice");
        byte[] hmacKey = WeaveCryptoUtil.deriveHmacKey(syncKey, encKey, "alice");
        JSONObject bundle = new JSONObject().put("default", new JSONArray()
                .put(Base64.getEncoder().encodeToString(bulkKey)).put(Base64.getEncoder().encodeToString(bulkHmacKey)));
        // The response bytes are built once, so every request gets the same keys record, with the
        // sealed bundle as a JSON string under payload.
        byte[] keys = new JSONObject().put("payload", encrypt(bundle, encKey, hmacKey)).toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back to build the user's server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.0/alice/storage/crypto/keys", exchange -> {
            exchange.sendResponseHeaders(200, keys.length);
            exchange.getResponseBody().write(keys);
            exchange.close();
        });
        server.start();
        user = new UserWeave(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "alice", "secret");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void decryptsARecordWithTheFetchedBulkKeys() throws Exception {
        JSONObject record = new JSONObject().put("payload",
                encrypt(new JSONObject().put("title", "price tags"), bulkKey, bulkHmacKey));
        // The test hands the bulk keys to decrypt only by way of the served keys record and the
        // typed sync key.
        JSONObject clear = new WeaveBasicObject(null, record).decrypt(user, typedSyncKey().toCharArray());
        assertEquals("price tags", clear.getString("title"));
    }

    @Test
    public void refusesARecordWhoseHmacDoesNotMatch() throws Exception {
        JSONObject payload = new JSONObject(encrypt(new JSONObject().put("title", "x"), bulkKey, bulkHmacKey));
        String hmac = payload.getString("hmac");
        // Swapping only the first hex digit keeps the length and hex form but always changes the
        // value: "a3…" becomes "03…" and "05…" becomes "15…".
        payload.put("hmac", (hmac.charAt(0) == '0' ? "1" : "0") + hmac.substring(1));
        JSONObject record = new JSONObject().put("payload", payload.toString());
        assertThrows(GeneralSecurityException.class,
                () -> new WeaveBasicObject(null, record).decrypt(user, typedSyncKey().toCharArray()));
    }

    @Test
    public void failsWhenTheServerHasNoKeys() {
        // No context matches bob's path, so the JDK server answers 404 for his keys.
        UserWeave stranger = new UserWeave(user.server, "bob", "secret");
        JSONObject record = new JSONObject();
        assertThrows(WeaveException.class, () -> new WeaveBasicObject(null,
                record.put("payload", "{}")).decrypt(stranger, typedSyncKey().toCharArray()));
    }
}

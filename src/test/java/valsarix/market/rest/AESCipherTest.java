/*
 * Checks that AESCipher encrypts with the 32-byte hash256 key to a fixed Base64 text, so identical
 * input gives identical output, and that decrypting the decoded text returns the plain bytes.
 */
package valsarix.market.rest;

import android.util.Base64;

import org.junit.Test;

import valsarix.market.MarketTestCase;

import static org.junit.Assert.*;

public class AESCipherTest extends MarketTestCase {

    @Test
    public void encryptsWithTheHashedKeyAndDecryptsBack() throws Exception {
        byte[] key = AESCipher.hash256("valsarix");
        assertEquals(32, key.length);
        String encrypted = AESCipher.encrypt(key, "ducats 45".getBytes());
        assertEquals("wCct8DBUsNCyCEnlAEgS0Q==", encrypted.trim());
        assertEquals("ducats 45", new String(AESCipher.decrypt(key, Base64.decode(encrypted, Base64.DEFAULT))));
    }
}

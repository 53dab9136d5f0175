/*
 * Wraps the platform's AES cipher for decryption of raw bytes and for encryption with Base64
 * output, and computes SHA-256 digests. Each call builds a fresh Cipher, so no state is shared
 * between calls.
 */
package valsarix.market.rest;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    /**
     * Takes raw ciphertext bytes, not Base64, so text from encrypt must be decoded first. The key
     * must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
     */
    public static byte[] decrypt(byte[] key, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        return cipher.doFinal(encrypted);
    }

    public static String encrypt(byte[] key, byte[] decrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        // Base64.DEFAULT wraps long output and ends it with a line break.
        return Base64.encodeToString(cipher.doFinal(decrypted), Base64.DEFAULT);
    }

    /**
     * Returns the 32-byte digest of the text's bytes.
     */
    public static byte[] hash256(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(text.getBytes());
        return digest.digest();
    }
}

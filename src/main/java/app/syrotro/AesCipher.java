package app.syrotro;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored secrets with AES (CBC, PKCS5 padding) under the app's own key; the random IV
 * leads the blob.
 */
public class AesCipher {

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.zenlevik.authentication".getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] blob = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, blob, 16, sealed.length);
        return blob;
    }

    /** The plain bytes of a blob; throws where it is null, empty or broken. */
    public static byte[] decrypt(byte[] blob) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(blob, 0, 16));
        return cipher.doFinal(blob, 16, blob.length - 16);
    }
}

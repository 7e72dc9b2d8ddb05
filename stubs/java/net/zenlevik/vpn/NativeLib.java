package net.zenlevik.vpn;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's native library, which can't be had here: it does the same work in Java.
 * The secret travels as RFC 4648 Base32, and the codes are RFC 6238 TOTP (HMAC-SHA1, six digits).
 */
public class NativeLib {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    public static int logLevel;

    public static void setLogLevel(int level, int unused) {
        logLevel = level;
    }

    /** The secret's Base32 text, padded with '='. */
    public static byte[] encodeOptData(byte[] secret) {
        StringBuilder text = new StringBuilder();
        for (int bit = 0; bit < secret.length * 8; bit += 5) {
            int value = 0;
            for (int i = bit; i < bit + 5; i++) {
                int b = i < secret.length * 8 ? (secret[i / 8] >> (7 - i % 8)) & 1 : 0;
                value = (value << 1) | b;
            }
            text.append(BASE32.charAt(value));
        }
        while (text.length() % 8 != 0) {
            text.append('=');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The six-digit code of the secret at time (seconds) for the given interval (seconds). */
    public static int getOptValue(int time, byte[] secret, int interval) {
        try {
            long counter = (time & 0xffffffffL) / interval;
            byte[] message = new byte[8];
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) counter;
                counter >>>= 8;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return binary % 1000000;
        } catch (Exception e) {
            return -1;
        }
    }
}

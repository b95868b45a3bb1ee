/*
 * Utility that turns a string into its MD5 digest as fixed-width hex text.
 */
package com.jalrilio.openbleam.willow.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String ofString(final String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores leading zeros, so a digest
            // whose first byte is 0x00 still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (final NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}

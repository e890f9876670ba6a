/*
 * Computes HMAC-SHA1, HMAC-SHA512 and plain SHA-1 digests of strings and returns them as lowercase
 * hex via ConvertUtils.convertByteArrayToHexString. Failures are logged through LogCat and
 * reported as an empty string instead of an exception.
 */
package de.rendavia.mticket.common;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashAlgorithms {
    private static final String TAG = "HashAlgorithms";

    /**
     * Utility methods class.
     */
    private HashAlgorithms() {
    }

    /**
     * Returns the HMAC-SHA1 of the data as hex string, or an empty string on failure.
     */
    public static String getHmacSha1(final String data, final String key) {
        try {
            // String.getBytes() uses the platform default charset, so for non-ASCII text the key
            // bytes, the data bytes and the resulting MAC depend on it.
            byte[] byteKey = key.getBytes();
            final String hmacSha1 = "HmacSHA1";
            // An empty key makes SecretKeySpec throw IllegalArgumentException, which ends in the
            // empty-string return.
            SecretKeySpec secretKeySpec = new SecretKeySpec(byteKey, hmacSha1);
            // A new Mac is created on each call, so calls share no state.
            Mac mac = Mac.getInstance(hmacSha1);
            mac.init(secretKeySpec);
            byte[] macData = mac.doFinal(data.getBytes());
            // A SHA-1 MAC is 20 bytes, so the hex string has 40 characters.
            return ConvertUtils.convertByteArrayToHexString(macData);
        } catch (IllegalArgumentException e) {
            LogCat.e(TAG, "IllegalArgumentException in getHmacSha1(): " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(TAG, "NoSuchAlgorithmException in getHmacSha1(): " + e.getMessage());
        } catch (InvalidKeyException e) {
            LogCat.e(TAG, "InvalidKeyException in getHmacSha1(): " + e.getMessage());
        } catch (IllegalStateException e) {
            LogCat.e(TAG, "IllegalStateException in getHmacSha1(): " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the HMAC-SHA512 of the data as hex string, or an empty string on failure.
     */
    public static String getHmacSha512(final String data, final String key) {
        try {
            // Uses the same default-charset conversion as getHmacSha1, so both helpers hash
            // identical bytes for the same strings.
            byte[] byteKey = key.getBytes();
            final String hmacSha512 = "HmacSHA512";
            SecretKeySpec secretKeySpec = new SecretKeySpec(byteKey, hmacSha512);
            Mac mac = Mac.getInstance(hmacSha512);
            mac.init(secretKeySpec);
            byte[] macData = mac.doFinal(data.getBytes());
            // The 64-byte SHA-512 MAC becomes 128 hex characters.
            return ConvertUtils.convertByteArrayToHexString(macData);
        } catch (IllegalArgumentException e) {
            LogCat.e(TAG, "IllegalArgumentException in getHmacSha512(): " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(TAG, "NoSuchAlgorithmException in getHmacSha512(): " + e.getMessage());
        } catch (InvalidKeyException e) {
            LogCat.e(TAG, "InvalidKeyException in getHmacSha512(): " + e.getMessage());
        } catch (IllegalStateException e) {
            LogCat.e(TAG, "IllegalStateException in getHmacSha512(): " + e.getMessage());
        }
        return "";
    }

    public static String getSha1(final String data) {
        // This empty value is returned only if SHA-1 is unavailable; otherwise it is replaced by
        // 40 hex characters.
        String sha1 = "";
        try {
            final String sha1Str = "SHA-1";
            MessageDigest crypt = MessageDigest.getInstance(sha1Str);
            crypt.update(data.getBytes());
            byte[] sha1Data = crypt.digest();
            sha1 = ConvertUtils.convertByteArrayToHexString(sha1Data);
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(TAG, "NoSuchAlgorithmException in getSha1(): " + e.getMessage());
        }

        return sha1;
    }

}

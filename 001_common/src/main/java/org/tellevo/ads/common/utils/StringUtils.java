package org.tellevo.ads.common.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.tellevo.ads.common.log.AdsLog;

public class StringUtils {

    @NonNull
    public static Map<String, Object> loadUriQuery(@NonNull String uriString) {
        // URI.create throws IllegalArgumentException on a malformed string; it happens outside the
        // try, so the caller sees it.
        URI uri = URI.create(uriString);
        String paramsString = uri.getRawQuery();

        Map<String, Object> map = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(paramsString)) {
                String query = paramsString;
                // getRawQuery() already drops the leading '?', so this only strips a second one,
                // as in "a??x=1" giving key "x".
                if (query.startsWith("?")) {
                    query = query.substring(1);
                }

                // Each pair maps key to value, e.g. "a=1&b&=c&d=" gives a->"1", b->"", "=c"->"",
                // d->"". A later duplicate key overwrites the earlier one. Keys and values are
                // URL-decoded after the split, so an encoded '&' or '=' stays in its value.
                String[] keyValues = query.split("&");
                for (String keyValue : keyValues) {
                    String key = keyValue;
                    String value = "";

                    int index = keyValue.indexOf("=");
                    // An '=' at position 0 is not treated as a separator, so the whole pair
                    // becomes the key.
                    if (index > 0) {
                        key = keyValue.substring(0, index);
                        if (index < keyValue.length() - 1) {
                            value = keyValue.substring(index + 1);
                        }
                    }

                    map.put(Uri.decode(key), Uri.decode(value));
                }
            }
        } catch (Exception exception) {
            AdsLog.wTag("StringUtils", "Uri Params Parser Has Error: %s", exception.getMessage());
        }

        return map;
    }

    /**
     * Each char is a coin flip between 'a'-'f' and '0'-'9', so letters make up about half the
     * output instead of 6 in 16. Math.random() is not a secure source. Zero or a negative length
     * gives "".
     */
    public static String getRandomHEXValue(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char value = 0;
            int mode = (int) (Math.random() * 2);
            switch (mode) {
                case 1:
                    value = (char) (Math.random() * 6 + 'a');
                    break;
                case 0:
                    value = (char) (Math.random() * 10 + '0');
                    break;
            }
            builder.append(value);
        }

        return builder.toString();
    }

    /**
     * <p>Checks if a CharSequence is not empty (""), not null and not whitespace only.</p>
     *
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is
     * not empty and not null and not whitespace
     */
    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * <p>Checks if a CharSequence is empty (""), null or whitespace only.</p>
     *
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.</p>
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace only
     */

    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        } else {
            for (int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isWebUrl(String url) {
        if (isNotBlank(url)) {
            return Patterns.WEB_URL.matcher(url).matches();
        }

        return false;
    }

    /**
     * Returns null for null or empty input, or when the algorithm is not available.
     */
    private static byte[] computeDigest(byte[] data, String algorithm) {
        byte[] digest = null;
        if (data != null && data.length > 0) {
            try {
                MessageDigest digester = MessageDigest.getInstance(algorithm);
                digester.update(data);
                digest = digester.digest();

            } catch (NoSuchAlgorithmException e) {
                // unsupported algorithm: digest stays null
            }
        }
        return digest;
    }

    public static String encryptMD5(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        return toHex(computeDigest(value.getBytes(), "MD5"));
    }

    public static String encryptSHA1(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        return toHex(computeDigest(value.getBytes(), "SHA-1"));
    }

    private static String toHex(byte[] binary) {
        if (binary == null) {
            return "";
        }

        char[] digits = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
        };

        int len = binary.length;
        if (len <= 0) {
            return "";
        }

        // Each byte yields two hex chars, high nibble first; e.g. 0xAF gives "af". The & 0x0F
        // drops the sign bits that >> carries in for negative bytes.
        char[] hex = new char[len << 1];
        int i, j;
        for (i = 0, j = 0; i < len; ++i) {
            byte b = binary[i];
            hex[j++] = digits[(b >> 4) & 0x0F];
            hex[j++] = digits[b & 0x0F];
        }

        return new String(hex);
    }
}

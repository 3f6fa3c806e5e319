/*
 * Converts between text and Base64 using UTF-8 and android.util.Base64's NO_WRAP flag, so encoding
 * then decoding gives the original text back.
 */
package com.zentenix.sdk.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class Base64 {

    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decode(String base64) {
        return new String(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}

/*
 * Encodes text as its UTF-8 bytes in padded standard Base64 through the platform encoder.
 */
package net;

import java.nio.charset.StandardCharsets;

/** Base64 of UTF-8 text. */
public final class Base64 {

    private Base64() {
    }

    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

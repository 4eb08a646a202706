package com.velleren.imagestovideo.util;

/**
 * Base64 for Util's string-encoded bitmaps, handed on to android.util.Base64.
 */
public class Base64 {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}

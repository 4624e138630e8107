// Stand-in of the host platform: byte order marks of the Unicode charsets.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.util.Arrays;

public class CharsetToolkit {
    public static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    public static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    public static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    public static final byte[] UTF32BE_BOM = {0, 0, (byte) 0xFE, (byte) 0xFF};
    public static final byte[] UTF32LE_BOM = {(byte) 0xFF, (byte) 0xFE, 0, 0};

    /** The length of the charset's byte order mark at the start of the bytes, or 0 when they don't start with it. */
    public static int getBOMLength(byte[] content, Charset charset) {
        for (byte[] bom : boms(charset)) {
            if (content.length >= bom.length && Arrays.equals(Arrays.copyOf(content, bom.length), bom)) return bom.length;
        }
        return 0;
    }

    /** The byte order mark that the charset must be written with (UTF-16 and UTF-32 without an order), or null. */
    public static byte[] getMandatoryBom(Charset charset) {
        String name = charset.name();
        if (name.equals("UTF-16")) return UTF16BE_BOM;
        if (name.equals("UTF-32")) return UTF32BE_BOM;
        return null;
    }

    private static byte[][] boms(Charset charset) {
        switch (charset.name()) {
            case "UTF-8": return new byte[][]{UTF8_BOM};
            case "UTF-16": return new byte[][]{UTF16BE_BOM, UTF16LE_BOM};
            case "UTF-16BE": return new byte[][]{UTF16BE_BOM};
            case "UTF-16LE": return new byte[][]{UTF16LE_BOM};
            case "UTF-32": return new byte[][]{UTF32BE_BOM, UTF32LE_BOM};
            case "UTF-32BE": return new byte[][]{UTF32BE_BOM};
            case "UTF-32LE": return new byte[][]{UTF32LE_BOM};
            default: return new byte[0][];
        }
    }
    /** The charset of that name, or null if there is none. */
    public static Charset forName(String name) {
        try {
            return name == null ? null : Charset.forName(name);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static final java.nio.charset.Charset UTF8_CHARSET = java.nio.charset.StandardCharsets.UTF_8;
}

// Stand-in of the host platform: charset helpers.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;

public class CharsetToolkit {
    /** The charset of that name, or null if there is none. */
    public static Charset forName(String name) {
        try {
            return name == null ? null : Charset.forName(name);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }
}

// Stand-in of the host platform: the IDE's encoding settings.
package com.intellij.openapi.vfs.encoding;

import java.nio.charset.Charset;

public class EncodingManager {
    private static final EncodingManager ourInstance = new EncodingManager();

    public static EncodingManager getInstance() {
        return ourInstance;
    }

    public Charset getDefaultCharset() {
        return Charset.defaultCharset();
    }
}

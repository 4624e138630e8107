// Stand-in of the host platform: a URL (scheme, authority, path, parameters).
package com.intellij.util;

public interface Url {
    String getScheme();

    String getAuthority();

    String getPath();

    String getParameters();

    String toExternalForm();
}

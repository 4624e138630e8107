// Stand-in of the host platform: the kind of a file (its name, and whether it holds text or bytes).
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();

    boolean isBinary();
}

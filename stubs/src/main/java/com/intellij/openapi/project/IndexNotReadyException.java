// Stand-in of the host platform: thrown by an index asked while it is being built.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
    public IndexNotReadyException() {
        super("Index is not ready");
    }
}

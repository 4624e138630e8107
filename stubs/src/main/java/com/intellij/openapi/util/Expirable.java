// Stand-in of the host platform: something that may run out, such as a suspended debugger state.
package com.intellij.openapi.util;

public interface Expirable {
    boolean isExpired();
}

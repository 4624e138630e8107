// Stand-in of the host platform's licensing library: a licence as the activation works with it.
package com.intellij.licensing.model;

public interface Record {
    String getKey();
}

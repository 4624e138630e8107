// Stand-in of the host platform's licensing library: a licence record as it is kept.
package com.intellij.licensing.data;

public interface Record {
}

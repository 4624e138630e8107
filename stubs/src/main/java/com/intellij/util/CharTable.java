// Stand-in of the host platform: shares equal token texts of a tree.
package com.intellij.util;

public interface CharTable {
    CharSequence intern(CharSequence text);
}

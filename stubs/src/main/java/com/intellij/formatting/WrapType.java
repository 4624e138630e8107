// Stand-in of the host platform: when a wrapped block is put on a new line.
package com.intellij.formatting;

public enum WrapType {
    ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG
}

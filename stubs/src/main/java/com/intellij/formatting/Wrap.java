// Stand-in of the host platform: whether a block is put on a line of its own.
package com.intellij.formatting;

public class Wrap {
    private final WrapType myType;
    private final boolean myWrapFirstElement;

    private Wrap(WrapType type, boolean wrapFirstElement) {
        myType = type;
        myWrapFirstElement = wrapFirstElement;
    }

    public static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
        return new Wrap(type, wrapFirstElement);
    }

    public WrapType getType() {
        return myType;
    }

    public boolean isWrapFirstElement() {
        return myWrapFirstElement;
    }
}

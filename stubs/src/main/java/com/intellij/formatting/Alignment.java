// Stand-in of the host platform: blocks sharing an alignment that start lines are put at the same column.
package com.intellij.formatting;

public class Alignment {
    public enum Anchor {
        LEFT, RIGHT
    }

    private final boolean myAllowBackwardShift;
    /**
     * The formatter in these stubs ignores both settings and aligns block starts only, whereas the
     * host aligns end edges for Anchor.RIGHT.
     */
    private final Anchor myAnchor;

    private Alignment(boolean allowBackwardShift, Anchor anchor) {
        myAllowBackwardShift = allowBackwardShift;
        myAnchor = anchor;
    }

    public static Alignment createAlignment() {
        return createAlignment(false);
    }

    public static Alignment createAlignment(boolean allowBackwardShift) {
        return createAlignment(allowBackwardShift, Anchor.LEFT);
    }

    public static Alignment createAlignment(boolean allowBackwardShift, Anchor anchor) {
        return new Alignment(allowBackwardShift, anchor);
    }

    public boolean isAllowBackwardShift() {
        return myAllowBackwardShift;
    }

    public Anchor getAnchor() {
        return myAnchor;
    }
}

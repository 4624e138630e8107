// Stand-in of the host platform: how far a block that starts a line is put from its parent's indent.
package com.intellij.formatting;

public class Indent {
    /**
     * Has no label kind; the platform's Indent also offers a label indent through getLabelIndent,
     * which this stub lacks.
     */
    public enum Type {
        NONE, NORMAL, CONTINUATION, SPACES
    }

    private static final Indent NONE = new Indent(Type.NONE, 0, true, false);
    private static final Indent ABSOLUTE_NONE = new Indent(Type.NONE, 0, true, true);
    private static final Indent NORMAL = new Indent(Type.NORMAL, 0, false, false);
    private static final Indent NORMAL_RELATIVE = new Indent(Type.NORMAL, 0, true, false);
    private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0, false, false);

    private final Type myType;
    private final int mySpaces;
    private final boolean myRelativeToDirectParent;
    private final boolean myAbsolute;

    private Indent(Type type, int spaces, boolean relativeToDirectParent, boolean absolute) {
        myType = type;
        mySpaces = spaces;
        myRelativeToDirectParent = relativeToDirectParent;
        myAbsolute = absolute;
    }

    public static Indent getNoneIndent() {
        return NONE;
    }

    /** Column zero, whatever the parents' indents. */
    public static Indent getAbsoluteNoneIndent() {
        return ABSOLUTE_NONE;
    }

    public static Indent getNormalIndent() {
        return NORMAL;
    }

    public static Indent getNormalIndent(boolean relativeToDirectParent) {
        return relativeToDirectParent ? NORMAL_RELATIVE : NORMAL;
    }

    public static Indent getContinuationIndent() {
        return CONTINUATION;
    }

    public static Indent getSpaceIndent(int spaces) {
        return getSpaceIndent(spaces, false);
    }

    public static Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) {
        return new Indent(Type.SPACES, spaces, relativeToDirectParent, false);
    }

    public Type getType() {
        return myType;
    }

    public int getSpaces() {
        return mySpaces;
    }

    public boolean isRelativeToDirectParent() {
        return myRelativeToDirectParent;
    }

    public boolean isAbsolute() {
        return myAbsolute;
    }
}

// Stand-in of the host platform: how a reported problem is drawn in the editor.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    GENERIC_ERROR_OR_WARNING,
    LIKE_UNKNOWN_SYMBOL,
    LIKE_DEPRECATED,
    LIKE_UNUSED_SYMBOL,
    ERROR,
    WEAK_WARNING,
    INFORMATION
}

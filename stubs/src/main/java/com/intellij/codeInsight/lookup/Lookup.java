// Stand-in of the host platform: the completion list open in an editor.
package com.intellij.codeInsight.lookup;

public interface Lookup {
}

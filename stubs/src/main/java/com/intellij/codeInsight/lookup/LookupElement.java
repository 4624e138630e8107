// Stand-in of the host platform: one item of a completion list.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
    public abstract String getLookupString();

    @Override
    public String toString() {
        return getLookupString();
    }
}

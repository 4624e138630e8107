// Stand-in of the host platform: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement {
    public abstract String getLookupString();

    @Override
    public String toString() {
        return getLookupString();
    }

    /**
     * Called once the item is chosen and its lookup string written; by default nothing more is done.
     */
    public void handleInsert(InsertionContext context) {
    }
}

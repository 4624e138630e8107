// Stand-in of the host platform: a completion item made from its lookup string.
package com.intellij.codeInsight.lookup;

public final class LookupElementBuilder extends LookupElement {
    private final String lookupString;

    private LookupElementBuilder(String lookupString) {
        this.lookupString = lookupString;
    }

    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString);
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }
}

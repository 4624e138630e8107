// Stand-in of the host platform: the text typed before the caret, which completion variants must begin with.
package com.intellij.codeInsight.completion;

public class PrefixMatcher {
    private final String myPrefix;

    public PrefixMatcher(String prefix) {
        myPrefix = prefix;
    }

    public String getPrefix() {
        return myPrefix;
    }

    public boolean prefixMatches(String name) {
        return name.startsWith(myPrefix);
    }

    public PrefixMatcher cloneWithPrefix(String prefix) {
        return new PrefixMatcher(prefix);
    }
}

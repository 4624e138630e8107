// Stand-in of the host platform: a renderer told the speed search's pattern.
package com.intellij.util.text;

public interface MatcherHolder {
    void setPatternMatcher(Matcher matcher);
}

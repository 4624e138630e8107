// Stand-in of the host platform: the regular expression that a typed name pattern stands for in the "go to"
// lists: '*' and ' ' match anything, a letter matches itself (and its other case where allowed), an upper-case
// letter after the first may skip the rest of the word before it (camel humps), other characters match
// themselves.
package com.intellij.psi.codeStyle;

public class NameUtil {
    private NameUtil() {
    }

    public static String buildRegexp(String pattern, int exactPrefixLen, boolean allowToUpper, boolean allowToLower) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == ' ') {
                buffer.append(".*");
            }
            else if (Character.isLetter(c)) {
                boolean exact = i < exactPrefixLen;
                if (Character.isUpperCase(c) && i > 0 && !exact) {
                    buffer.append("[a-z0-9]*");
                }
                char upper = Character.toUpperCase(c);
                char lower = Character.toLowerCase(c);
                boolean bothCases = !exact && (Character.isUpperCase(c) ? allowToLower : allowToUpper);
                if (bothCases && upper != lower) {
                    buffer.append('[').append(upper).append(lower).append(']');
                }
                else {
                    buffer.append(c);
                }
            }
            else if (Character.isLetterOrDigit(c) || c == '_') {
                buffer.append(c);
            }
            else {
                buffer.append('\\').append(c);
            }
        }
        return buffer.toString();
    }
}

// Stand-in of the host platform: decodes the backslash escapes of a string literal's text.
package com.intellij.codeInsight;

public class CodeInsightUtilCore {
    /**
     * Appends the decoded characters of the text to outChars; sourceOffsets[i] gets the offset in the text
     * where the i-th decoded character starts (and, after the last, the text's length).
     *
     * @return false if the text ends in a lone backslash or holds a malformed \\u escape
     */
    public static boolean parseStringCharacters(String chars, StringBuilder outChars, int[] sourceOffsets) {
        final int start = outChars.length();
        int index = 0;
        while (index < chars.length()) {
            if (sourceOffsets != null) sourceOffsets[outChars.length() - start] = index;
            final char c = chars.charAt(index++);
            if (c != '\\') {
                outChars.append(c);
                continue;
            }
            if (index == chars.length()) return false;
            final char next = chars.charAt(index++);
            switch (next) {
                case 'b': outChars.append('\b'); break;
                case 't': outChars.append('\t'); break;
                case 'n': outChars.append('\n'); break;
                case 'f': outChars.append('\f'); break;
                case 'r': outChars.append('\r'); break;
                case 's': outChars.append(' '); break;
                case 'u':
                    if (index + 4 > chars.length()) return false;
                    try {
                        outChars.append((char) Integer.parseInt(chars.substring(index, index + 4), 16));
                    }
                    catch (NumberFormatException e) {
                        return false;
                    }
                    index += 4;
                    break;
                default:
                    if (next >= '0' && next <= '7') {
                        int code = next - '0';
                        int digits = 1;
                        final int max = next <= '3' ? 3 : 2;
                        while (digits < max && index < chars.length() && chars.charAt(index) >= '0' && chars.charAt(index) <= '7') {
                            code = code * 8 + (chars.charAt(index++) - '0');
                            digits++;
                        }
                        outChars.append((char) code);
                    } else {
                        outChars.append(next);
                    }
            }
        }
        if (sourceOffsets != null) sourceOffsets[outChars.length() - start] = index;
        return true;
    }

    /**
     * The element after the formatting a change left pending is done. The stand-in formats nothing later than
     * at the change, so the element is the same.
     */
    public static <T extends com.intellij.psi.PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
        return element;
    }
}

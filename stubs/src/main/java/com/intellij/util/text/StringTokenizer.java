// Stand-in of the host platform: a string tokenizer (the JDK's, under the platform's name).
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
    public StringTokenizer(String text, String delimiters, boolean returnDelimiters) {
        super(text, delimiters, returnDelimiters);
    }
}

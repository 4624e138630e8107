// Stand-in of the host platform: splits a file's text into the words the word index keeps.
package com.intellij.lang.cacheBuilder;

public interface WordsScanner {
}

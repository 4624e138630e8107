// Stand-in of the host platform: takes the ranges of a host element a language injector puts a language in.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

public interface InjectedLanguagePlaces {
    void addPlace(Language language, TextRange rangeInsideHost, String prefix, String suffix);
}

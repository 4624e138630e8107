// Stand-in of the host platform: puts another language into parts of an element's text (extension languageInjector).
package com.intellij.psi;

public interface LanguageInjector {
    void getLanguagesToInject(PsiLanguageInjectionHost host, InjectedLanguagePlaces injectionPlacesRegistrar);
}

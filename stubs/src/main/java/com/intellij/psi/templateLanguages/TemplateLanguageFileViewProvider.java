// Stand-in of the host platform: the view of a template file: trees of the template language, of the code in it
// and of the text the template writes (its data language).
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
    Language getTemplateDataLanguage();
}

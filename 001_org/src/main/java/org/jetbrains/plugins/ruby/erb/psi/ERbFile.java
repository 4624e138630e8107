package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.PsiFile;

/**
 * The ERb tree of an .erb or .rhtml file.
 */
public interface ERbFile extends PsiFile {
}

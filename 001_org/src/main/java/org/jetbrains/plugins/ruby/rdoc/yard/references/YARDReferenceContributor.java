package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Gives the comments of Ruby code the references of their YARD tags and names.
 */
public class YARDReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(final PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PsiComment.class).withLanguage(RubyLanguage.INSTANCE),
                                        YARDReferenceProvider.getInstance());
  }
}

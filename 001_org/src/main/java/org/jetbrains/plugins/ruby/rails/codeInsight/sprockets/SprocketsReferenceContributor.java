package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

/**
 * Gives the comments of asset files the references of their Sprockets directives.
 */
public class SprocketsReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(final PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PsiComment.class), new SprocketsReferenceProvider());
  }
}

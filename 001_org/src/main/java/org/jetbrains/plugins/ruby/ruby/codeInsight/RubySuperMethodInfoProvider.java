package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Lets a framework mark a method that overrides one of its own with an icon of its own.
 */
public interface RubySuperMethodInfoProvider {
  ExtensionPointName<RubySuperMethodInfoProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.superMethodInfoProvider");

  /**
   * @return the gutter icon of the method overriding the super method; null for the usual one
   */
  @Nullable
  Icon getSuperMethodIcon(@NotNull RMethod method, @NotNull PsiElement superMethod);
}

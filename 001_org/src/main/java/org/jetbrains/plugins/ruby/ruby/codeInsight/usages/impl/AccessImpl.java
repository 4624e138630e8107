package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A plain usage of a name: a read that neither writes, declares nor calls through it.
 */
public class AccessImpl implements Access {
  protected final RPsiElement myUsage;

  public AccessImpl(@NotNull final RPsiElement usage) {
    myUsage = usage;
  }

  @NotNull
  public RPsiElement getUsage() {
    return myUsage;
  }

  public String toString() {
    return getClass().getSimpleName() + ": " + myUsage.getText();
  }
}

package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.NotNull;

/**
 * Where a dynamic method is declared for navigation: the fully qualified name of a real method
 * (e.g. ActiveRecord::Base.find).
 */
public class ResolveTargetDescriptor {
  private final String myQualifiedName;

  public ResolveTargetDescriptor(@NotNull final String qualifiedName) {
    myQualifiedName = qualifiedName;
  }

  @NotNull
  public String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public String toString() {
    return myQualifiedName;
  }
}

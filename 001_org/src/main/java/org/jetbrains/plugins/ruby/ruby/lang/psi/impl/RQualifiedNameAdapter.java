/*
 * Presents any PSI element as an RQualifiedName. The path comes from RNameUtilCore.getPath and
 * globality from RNameUtil.isGlobal. Nothing is cached, so every call recomputes from the
 * element's current tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;

public class RQualifiedNameAdapter implements RQualifiedName {
  private final PsiElement myelement;

  public RQualifiedNameAdapter(PsiElement element) {
    myelement = element;
  }

  @Override
  @NotNull 
  public List<String> getPath() {
    return RNameUtilCore.getPath(myelement);
  }

  @Override
  public boolean isGlobal() {
    return RNameUtil.isGlobal(myelement);
  }

  @Override
  @NotNull 
  public String getBaseName() {
    // Returns the last path segment, or "" for an empty path.
    return RNameUtilCore.getName(getPath());
  }

  @Override
  @NonNls 
  public String toString() {
    final List<String> path = getPath();
    // Segments are joined with "." for display only, not with the qualified-name delimiter.
    return "RQualifiedNameAdapter[" + StringUtil.join(path, ".") + "]";
  }
}

package org.jetbrains.plugins.ruby.rails.projectView.id;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of a Rails project view node: the element it shows and the mark of the subtree it
 * stands in ("MODELS_SUBTREE", "CONTROLLERS_SUBTREE"...), since one element may be shown in several
 * subtrees. Two ids are equal when both the element and the mark are.
 */
public class NodeId {
  @NotNull private final PsiElement psiElement;
  @Nullable private final String locationRootMark;

  public NodeId(@NotNull final PsiElement psiElement, @Nullable final String locationRootMark) {
    this.psiElement = psiElement;
    this.locationRootMark = locationRootMark;
  }

  @NotNull
  public PsiElement getPsiElement() {
    return psiElement;
  }

  @Nullable
  public String getLocationRootMark() {
    return locationRootMark;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof NodeId)) return false;
    final NodeId other = (NodeId)o;
    return psiElement.equals(other.psiElement)
           && (locationRootMark == null ? other.locationRootMark == null : locationRootMark.equals(other.locationRootMark));
  }

  @Override
  public int hashCode() {
    return 31 * psiElement.hashCode() + (locationRootMark != null ? locationRootMark.hashCode() : 0);
  }

  @Override
  public String toString() {
    return locationRootMark + ":" + psiElement;
  }
}

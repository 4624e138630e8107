package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;

/**
 * One way a signature matched a call's arguments so far: the position after the arguments taken,
 * and the parameter definition each taken element was given. Matches share their earlier part, so
 * extending one leaves it as it was.
 */
public final class ParamDefMatch {
  public static final ParamDefMatch EMPTY = new ParamDefMatch(0, null, null, null);

  private final int myEnd;
  private final PsiElement myElement;
  private final ParamDef myParamDef;
  private final ParamDefMatch myPrevious;

  private ParamDefMatch(final int end, final PsiElement element, final ParamDef paramDef, final ParamDefMatch previous) {
    myEnd = end;
    myElement = element;
    myParamDef = paramDef;
    myPrevious = previous;
  }

  /**
   * @return the position after the arguments taken
   */
  public int getEnd() {
    return myEnd;
  }

  @NotNull
  public ParamDefMatch bind(@NotNull final PsiElement element, @NotNull final ParamDef paramDef) {
    return new ParamDefMatch(myEnd, element, paramDef, this);
  }

  @NotNull
  public ParamDefMatch moveTo(final int end) {
    return end == myEnd ? this : new ParamDefMatch(end, null, null, this);
  }

  /**
   * @return the parameter definition the element was given, the latest one when several
   */
  @Nullable
  public ParamDef find(@NotNull final PsiElement element) {
    for (ParamDefMatch match = this; match != null; match = match.myPrevious) {
      if (match.myElement == element) return match.myParamDef;
    }
    return null;
  }
}

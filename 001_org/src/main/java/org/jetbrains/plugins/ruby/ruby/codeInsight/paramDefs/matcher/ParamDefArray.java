package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * An array argument ([a, b]) whose elements match the inner expression. An array the inner
 * expression does not take whole still matches, with the elements it took given their parameters
 * (code being typed).
 */
public class ParamDefArray extends ParamDefExpression {
  private final ParamDefExpression myElements;

  public ParamDefArray(@NotNull final ParamDefExpression elements) {
    myElements = elements;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    if (start >= args.size() || !(args.get(start) instanceof RArray)) return Collections.emptyList();
    final RListOfExpressions list = PsiTreeUtil.getChildOfType(args.get(start), RListOfExpressions.class);
    final List<RPsiElement> elements = list != null ? list.getElements() : Collections.<RPsiElement>emptyList();
    final List<ParamDefMatch> inner = myElements.match(elements, 0, before.moveTo(0));
    final List<ParamDefMatch> result = new ArrayList<ParamDefMatch>();
    for (ParamDefMatch match : inner) {
      if (match.getEnd() == elements.size()) result.add(match.moveTo(start + 1));
    }
    if (result.isEmpty()) {
      for (ParamDefMatch match : inner) {
        result.add(match.moveTo(start + 1));
      }
    }
    return result;
  }
}

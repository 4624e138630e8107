package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * A single parameter: takes one argument and gives it the parameter definition. Bare hash pairs at
 * the end of a call (foo a, :k => v) make one argument, a hash, which a single parameter takes
 * whole without looking inside.
 */
public class ParamDefLeaf extends ParamDefExpression {
  private final ParamDef myParamDef;

  public ParamDefLeaf(@NotNull final ParamDef paramDef) {
    myParamDef = paramDef;
  }

  @NotNull
  public ParamDef getParamDef() {
    return myParamDef;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    if (start >= args.size()) return Collections.emptyList();
    final RPsiElement arg = args.get(start);
    if (arg instanceof RAssoc) {
      int end = start;
      while (end < args.size() && args.get(end) instanceof RAssoc) end++;
      return Collections.singletonList(before.moveTo(end));
    }
    return Collections.singletonList(before.moveTo(start + 1).bind(arg, myParamDef));
  }
}

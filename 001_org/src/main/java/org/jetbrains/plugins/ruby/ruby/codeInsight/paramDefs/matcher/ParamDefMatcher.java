package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.AnyParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Finds the parameter definition an argument of a call stands under: the call's method is
 * resolved, its signature taken from the {@link ParamDefManager} and matched against the
 * arguments.
 */
public class ParamDefMatcher {
  private ParamDefMatcher() {
  }

  /**
   * @param element       an argument of a call, or an element inside one (an array element, a hash
   *                      key or value)
   * @param baseReference the element's own reference, kept as the fallback of the new one
   * @return the reference through the element's parameter definition; null when the element is
   * no argument, the method has no signature or the signature gives the element no parameter
   */
  @Nullable
  public static ParamDefReference createParamDefReference(@NotNull final RPsiElement element, @Nullable final PsiReference baseReference) {
    final ParamContext context = createParamContext(element);
    if (context == null) return null;
    final ParamDef paramDef = findParamDef(context);
    return paramDef != null ? new ParamDefReference(context, paramDef, baseReference) : null;
  }

  @Nullable
  private static ParamContext createParamContext(@NotNull final RPsiElement element) {
    final RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);
    if (call == null) return null;
    final RListOfExpressions arguments = call.getCallArguments();
    if (arguments == null || !PsiTreeUtil.isAncestor(arguments, element, true)) return null;
    return new ParamContext(call, element);
  }

  @Nullable
  private static ParamDef findParamDef(@NotNull final ParamContext context) {
    final RCall call = context.getCall();
    final ParamDefManager manager = ParamDefManager.getInstance();
    final RPsiElement command = call.getPsiCommand();
    final RPsiElement name = command instanceof RReference ? ((RReference) command).getValue() : command;
    // cheap test by the method's short name (render of render x, of self.render x) before resolving
    if (manager == null || name == null || !manager.getMethodNames().contains(name.getText())) return null;
    final Symbol method = ResolveUtil.resolveToSymbolWithCaching(command.getReference());
    if (method == null) return null;
    final ParamDefExpression expression = manager.getParamDefExpression(method);
    if (expression == null) return null;

    final List<ParamDefMatch> matches = expression.match(call.getArguments(), 0, ParamDefMatch.EMPTY);
    final int count = call.getArguments().size();
    // a match that takes every argument first (one that says more of the element than "anything"
    // before one that doesn't: a key being typed may also pass for an optional value); else one
    // that got as far as the element (code being typed)
    ParamDef any = null;
    for (ParamDefMatch match : matches) {
      final ParamDef paramDef = match.getEnd() == count ? match.find(context.getValueElement()) : null;
      if (paramDef instanceof AnyParamDef) {
        if (any == null) any = paramDef;
      } else if (paramDef != null) {
        return paramDef;
      }
    }
    if (any != null) return any;
    for (ParamDefMatch match : matches) {
      final ParamDef paramDef = match.find(context.getValueElement());
      if (paramDef != null) return paramDef;
    }
    return null;
  }
}

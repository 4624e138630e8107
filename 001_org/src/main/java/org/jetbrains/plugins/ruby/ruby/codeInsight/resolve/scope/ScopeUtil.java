/*
 * Finds the scope that owns a Ruby PSI element and asks it for variables. Scope elements are the
 * nearest ScopeHolder, code block or lambda, and several methods walk outward through them until
 * they reach the enclosing ScopeHolder. findScopeHolder moves up from the innermost holder when
 * the element sits in a part of a singleton method, a class header or an object class that is
 * evaluated outside that holder. The last two methods keep, for each inspection session, the
 * holders already reported as too complex for data-flow analysis. createFailedDfaScopesSet must
 * run first, in sessionStarted; otherwise tooComplexToAnalyze fails its assertion.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ScopeUtil {

  /**
   * Session user-data key for the set that keeps the too-complex warning to one per holder in each
   * inspection session.
   */
  private static final Key<Set<ScopeHolder>> FAILED_DFA_SCOPES = Key.create("ruby.failed.dfa.scopes");

  private ScopeUtil() {
  }

  /**
   * Returns the variables of the nearest enclosing ScopeHolder that are declared as seen from
   * element, or an empty list when there is no holder.
   */
  public static Collection<ScopeVariable> collectScopeVariables(PsiElement element) {
    final ScopeHolder holder = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);
    if (holder == null) return Collections.emptyList();

    return holder.getScope().getDeclaredVariables(element);
  }

  public static Collection<RIdentifier> collectImplicitLocalVariables(final PsiElement element) {
    final ScopeHolder holder = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);
    if (holder == null) return Collections.emptyList();

    final Scope scope = holder.getScope();
    final List<RIdentifier> result = new ArrayList<RIdentifier>();

    // getParentOfType is strict, so each step moves to a proper ancestor; the nearest ScopeHolder
    // ancestor is the holder found above, so the loop ends after handling that holder. Only
    // identifiers that appear textually before element are kept.
    for (RPsiElement scopeElement = getScopeElement(element); ; scopeElement = getScopeElement(scopeElement)) {
      for (RIdentifier identifier : scope.getImplicitLocalVariables(scopeElement)) {
        if (RubyPsiUtil.getInstance().isBefore(identifier, element))
          result.add(identifier);
      }
      if (scopeElement == holder) break;
    }
    return result;
  }

  /**
   * The cast assumes every ScopeHolder, RCodeBlock and RLambda is an RPsiElement.
   */
  public static RPsiElement getScopeElement(final PsiElement e) {
    return (RPsiElement)PsiTreeUtil.getParentOfType(e, new Class[] {ScopeHolder.class, RCodeBlock.class, RLambda.class});
  }

  public static RIdentifier getImplicitDeclaration(final ScopeHolder holder,
                                                   final Map<RPsiElement, Map<String, RIdentifier>> declaredVariables,
                                                   final PsiElement element,
                                                   final String name) {
    // Walks outward in the same way, so inner scopes shadow outer ones. For example, if both the
    // enclosing block's map and the holder's map contain "x", the block's identifier is returned.
    // The result is null once the holder itself has been checked without a match.
    for (RPsiElement scopeElement = getScopeElement(element); ; scopeElement = getScopeElement(scopeElement)) {
      final Map<String, RIdentifier> map = declaredVariables.get(scopeElement);
      if (map != null && map.containsKey(name)) return map.get(name);

      if (scopeElement == holder) return null;
    }
  }

  @Nullable
  public static Scope getScope(@NotNull final RPsiElement element) {
    final ScopeHolder holder = findScopeHolder(element);
    return holder != null ? holder.getScope() : null;
  }

  @Nullable
  public static ScopeHolder findScopeHolder(@NotNull final PsiElement element) {
    // Invalid elements have no reliable parents, so they get no holder.
    if (!element.isValid()) return null;

    final ScopeHolder initial = PsiTreeUtil.getParentOfType(element, ScopeHolder.class);
    // The receiver expression of a singleton method definition is evaluated outside the method, so
    // it belongs to the enclosing holder.
    if (initial instanceof RSingletonMethod &&
        PsiTreeUtil.getParentOfType(element, RClassObject.class) == ((RSingletonMethod)initial).getClassObject()) {
      return PsiTreeUtil.getParentOfType(initial, ScopeHolder.class);
    }

    if (initial instanceof RClass) {
      final RSuperClass psiSuperClass = ((RClass)initial).getPsiSuperClass();
      // The superclass expression of a class is evaluated before the class body opens, so its
      // names resolve in the outer scope.
      if (psiSuperClass != null && PsiTreeUtil.getParentOfType(element, RSuperClass.class) == psiSuperClass) {
        return PsiTreeUtil.getParentOfType(initial, ScopeHolder.class);
      }
    }

    // The object after "class <<" is evaluated outside the singleton class body.
    if (initial instanceof RObjectClass &&
        PsiTreeUtil.getParentOfType(element, RClassObject.class) == ((RObjectClass)initial).getObject()) {
      return PsiTreeUtil.getParentOfType(initial, ScopeHolder.class);
    }

    return initial;
  }

  public static RPsiElement getParameterScope(final RPsiElement element, final boolean restrictToRuby18) {
    // Climbs out of for statements and rescue blocks because their variables are locals of the
    // surrounding scope. Block calls are also skipped when restrictToRuby18 is set and the element
    // is at Ruby 1.8 level, where block parameters can be outer locals.
    RPsiElement scope = UsageAnalyzer.getParameterScope(element);

    //show parameter in the closure as local variable of the outer scope
    while (scope instanceof RForStatement ||
           scope instanceof RRescueBlock ||
           (restrictToRuby18 && element.getLanguageLevel() == LanguageLevel.RUBY18 && scope instanceof RBlockCall)) {
      scope = getScopeElement(scope);
    }
    return scope;
  }

  @Nullable
  public static RPsiElement getLocalVariableScope(final RPsiElement element) {
    // Parameters never get the Ruby 1.8 block-call treatment here; all other locals belong to
    // their scope holder.
    if (UsageAnalyzer.isParameter(element)) {
      return getParameterScope(element, false);
    }
    return findScopeHolder(element);
  }

  public static void tooComplexToAnalyze(RubyInspectionVisitor holder, ScopeHolder tooComplexHolder, LocalInspectionToolSession session) {
    final Set<ScopeHolder> failedHolders = session.getUserData(FAILED_DFA_SCOPES);
    // The check only runs with assertions enabled; without them, a session lacking the set fails
    // with a NullPointerException below.
    assert failedHolders != null :
      "No failed DFA scopes set found, please check that inspection " + holder.getClass().getName()
      + " creates it in sessionStarted using createFailedDfaScopesSet()";
    // A holder already reported in this session is not reported again.
    if (failedHolders.contains(tooComplexHolder)) return;

    // For containers the warning is placed on the name element, not on the whole container.
    final PsiElement navigationElement = tooComplexHolder instanceof RContainerBase
      ? ((RContainerBase)tooComplexHolder).getNameElement()
      : tooComplexHolder.getNavigationElement();
    holder.registerProblem(
      navigationElement, RBundle.message("inspection.unused.locals.too.complex", tooComplexHolder.getName()), ProblemHighlightType.WEAK_WARNING);
    // The holder is recorded only after its problem has been registered.
    failedHolders.add(tooComplexHolder);
  }

  public static Set<ScopeHolder> createFailedDfaScopesSet(LocalInspectionToolSession session) {
    // When a set is already present, putUserDataIfAbsent returns it, so repeated calls share one
    // set per session.
    return session.putUserDataIfAbsent(FAILED_DFA_SCOPES, new HashSet<ScopeHolder>());
  }
}

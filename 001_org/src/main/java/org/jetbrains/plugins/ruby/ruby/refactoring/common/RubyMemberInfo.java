/*
 * Holds the data the member-selection table shows for one Ruby class member: a method, or a named
 * element such as an include or extend target. The constructor works out the visibility, whether
 * the member overrides or is static, a display name and the aliases. `findAliases` and
 * `getContainingClass` look outward from the member to its class or module to find alias
 * statements. Comments attached to the member are kept so they can travel with it.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.classMembers.MemberInfoBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RubyMemberInfo extends MemberInfoBase<RPsiElement> {
  private final Visibility visibility;
  private final List<PsiComment> comments;
  private final List<RAliasStatement> aliases;

  public RubyMemberInfo(final RPsiElement member) {
    super(member);
    comments = RubyCommentsUtil.getPsiComments(getMember());

    // Passing false lets the member itself count as the container, so a method yields its own
    // method symbol and the visibility set for it.
    final RContainer container = PsiTreeUtil.getParentOfType(member, RContainer.class, false);
    final Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    if (symbol instanceof RMethodSymbol) {
      // Constructors are always treated as public, whatever visibility
      // section of the container they are declared in:
      // 
      // class Test
      // private
      // def initialize
      // end
      // end
      visibility = ((RMethod)member).isConstructor() ? Visibility.PUBLIC : ((RMethodSymbol)symbol).getVisibility();
    } else {
      visibility = Visibility.PUBLIC;
    }

    if (member instanceof RMethod) {
      final RMethod method = (RMethod)member;
      // A method counts as overriding when at least one super method is found for it.
      overrides = !RubyOverrideImplementUtil.getSuperMethods(method).isEmpty();
      Symbol methodSymbol = SymbolUtil.getSymbolByContainer(method);
      // A method is static when it is declared as a singleton method such as `def self.foo`, or
      // when its symbol is typed as a class method.
      isStatic = (member instanceof RSingletonMethod) || (methodSymbol != null && methodSymbol.getType() == Type.CLASS_METHOD);
      displayName = buildSignature(method);
      aliases = findAliases();

    }  else {
      // A named non-method member inside an include or extend call gets the call's command before
      // its name, for example the command followed by a space and `Foo`; only an extend call makes
      // it static.
      if (member instanceof PsiNamedElement) {
        final RCall rCall = RubyPsiUtil.getInstance().getCoveringRCall(member);
        displayName = member.getName();
        if (rCall != null) {
          displayName = rCall.getCommand() + " " +  displayName;
          isStatic = rCall.getCallType() == RubyIncludeExtendCallTypes.EXTEND_CALL;
        }
      } else {
        // Unnamed members are shown by their source text, with "invalid" as the fallback when
        // there is no text.
        final String text = member.getText();
        displayName = text != null ? text : "invalid";
      }
      aliases = Collections.emptyList();
    }
  }

  /**
   * Scans each declaration of the containing class, since a class may be reopened, and keeps alias
   * statements whose old name equals this member's name. Declarations that are not `RClass` are
   * skipped, so aliases inside modules are not found. Returns an empty list when the container has
   * no symbol.
   */
  private List<RAliasStatement> findAliases() {
    final List<RAliasStatement> result = new ArrayList<RAliasStatement>();

    final RContainer container = getContainingClass();
    final Symbol containerSymbol = SymbolUtil.getSymbolByContainer(container);
    if (containerSymbol == null) return Collections.emptyList();

    final Collection<? extends PsiElement> declarations = containerSymbol.getAllDeclarations(getMember());
    for (PsiElement declaration : declarations) {
      if (declaration instanceof RClass) {
        final List<? extends RPsiElement> classStatements = ((RClass)declaration).getStatements();
        for (RPsiElement classStatement : classStatements) {
          if (classStatement instanceof RAliasStatement && Comparing.strEqual(getMember().getName(), ((RAliasStatement)classStatement).getOldName())) {
            result.add((RAliasStatement)classStatement);
          }
        }
      }
    }
    return result;
  }

  /**
   * Lists only the argument names. For a method `foo` with arguments `a` and `b` this gives
   * "foo(a, b)", and with no arguments it gives "foo()". The separator is left out after the last
   * argument, which is compared by identity.
   */
  private static String buildSignature(final RMethod method) {
    final StringBuilder result = new StringBuilder(method.getName());

    result.append("(");
    final List<? extends ArgumentInfo> argumentInfos = method.getArgumentInfos();
    for (ArgumentInfo argumentInfo : argumentInfos) {
      result.append(argumentInfo.getName());
      if (argumentInfos.size() > 1 && argumentInfo != argumentInfos.get(argumentInfos.size() - 1)) {
        result.append(", ");
      }
    }
    result.append(")");

    return result.toString();
  }

  @Nullable
  public Icon getVisibilityIcon() {
    return RContainerPresentationUtil.getIconForAccessModifier(visibility);
  }

  public Visibility getVisibility() {
    return visibility;
  }

  /**
   * Prefers the nearest enclosing class and falls back to the nearest module, so the result is
   * null only when the member is in neither.
   */
  @Nullable
  public RContainer getContainingClass() {
    final RClass rClass = RubyPsiUtil.getInstance().getContainingRClass(getMember());
    return rClass != null ? rClass : RubyPsiUtil.getInstance().getContainingRModule(getMember());
  }

  public List<PsiComment> getComments() {
    return comments;
  }

  public List<RAliasStatement> getAliases() {
    return aliases;
  }
}

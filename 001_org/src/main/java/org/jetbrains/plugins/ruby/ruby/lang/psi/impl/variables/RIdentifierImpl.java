/*
 * Represents a Ruby identifier in the PSI tree and decides, each time it is asked, whether it is a
 * parameter declaration, a local variable or a call. References are built from the element's real
 * context: a NewReference for a class-level `new`, otherwise an RIdentifierReference, which a
 * parameter-definition reference can replace during completion. Type computation asks the
 * registered type providers first, then falls back to control-flow inference for local variables
 * or call inference for everything else. Nothing is cached, so each query recomputes the real
 * context and scope.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RIdentifierReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNamedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyProjectAndLibrariesScope;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a Ruby identifier: a local variable, a parameter or a command
 */
public class RIdentifierImpl extends RPsiElementBaseImpl implements RIdentifier {

  /**
   * Used only by setName; the other methods call RubyPsiUtil.getInstance() directly.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RIdentifierImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor)visitor).visitRIdentifier(this);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public String getName() {
    // The name is the full source text, so renaming and scope lookups compare the exact text of
    // the element.
    return getText();
  }

  public PsiReference getReference() {
    return getReferenceEx(false);
  }

  @Nullable
  @Override
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
    // Without a real context there is no scope to resolve against, so no reference is offered.
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(this);
    if (context == null) return null;

    if (!ResolveUtil.canCreateReference(this)) return null;

    final Project project = getProject();
    RNamedReference reference;

    // A NewReference is chosen only when the text is exactly "new", the access context accepts a
    // class, and the identifier is neither a parameter nor a local variable; a local variable
    // named new still gets an RIdentifierReference.
    if (
        "new".equals(getName()) && Context.getContext(this).getAccess().acceptClass() &&
        !isParameterDeclaration() && !isLocalVariable()
    )
    reference = new NewReference(project, this, context);
    else {
      reference = new RIdentifierReference(project, this, context);
    }

    ParamDefReference chosenParamDef = null;
    // Parameter-definition matching is skipped when the caller asks for that or when the
    // identifier sits directly inside an RCall.
    if (!ignoreParamDefs && !(getParent() instanceof RCall)) {
      // only for the completion dummy identifier
      if (getText().contains("IntellijIdeaRulezzz")) {
        chosenParamDef = ParamDefMatcher.createParamDefReference(this, reference);
      }
    }

    // When a parameter-definition reference is created, it replaces the named reference entirely
    // rather than being returned alongside it.
    if (chosenParamDef != null) {
      return chosenParamDef;
    } else {
      return reference;
    }
  }

  /**
   * Throws unless newName is a valid rename target for oldName; returning normally means the name
   * is accepted.
   */
  private static void checkName(@NonNls @NotNull final String oldName, final String newName)
      throws IncorrectOperationException {
    // Both names must agree on whether they are accessor identifiers, so neither kind can be
    // renamed into the other.
    if (TextUtil.isAID(oldName) != TextUtil.isAID(newName))
      throw new IncorrectOperationException(RBundle.message("rename.cannot.rename.accessor.method.to.common"));
    // newName must be non-empty because its first character is read here.
    final char first = newName.charAt(0);

    // names starting with an upper case letter are rejected
    if (!Character.isUpperCase(first)) {
      if (TextUtil.isCID(newName)) return; // const
      if (TextUtil.isFID(newName)) return; // variable
    }

    throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));

  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    final String name = getName();
    // An unchanged name returns this element without validation or any change to the tree.
    if (Comparing.equal(name, newName)) return this;
    checkName(name, newName);
    return psiUtil.setElementName(this, newName, null);
  }

  @Nullable
  public ScopeVariable getScopeVariable() {
    final RPsiElement realContext = RubyPsiUtil.getInstance().getRealContext(this);
    if (realContext == null) return null;
    final Scope scope = ScopeUtil.getScope(realContext);
    // Only a variable declared under this exact name in the scope of the real context counts; a
    // missing context or scope gives null.
    return scope != null ? scope.getDeclaredVariable(realContext, getName()) : null;
  }

  public boolean isLocalVariable() {
    // Parameter declarations and explicit calls are ruled out before the scope lookup, so they are
    // never reported as locals even when the scope knows the name.
    if (isParameterDeclaration()) return false;
    if (RubyPsiUtil.getInstance().isExplicitCall(this)) return false;

    final RPsiElement realContext = RubyPsiUtil.getInstance().getRealContext(this);
    if (realContext == null) return false;

    final Scope scope = ScopeUtil.getScope(realContext);
    return scope != null && scope.getImplicitLocalVariable(realContext, getName()) != null;

  }

  /**
   * Accepts any PSI element; anything that is not an RIdentifier is simply false.
   */
  public static boolean isParameterOrLocalVariable(final PsiElement o) {
    if (!(o instanceof RIdentifier)) return false;
    if (((RIdentifier)o).isParameter()) return true;
    return ((RIdentifier)o).isLocalVariable();
  }

  public boolean isParameterDeclaration() {
    return UsageAnalyzer.isParameter(this);
  }

  public boolean isMethodParameterDeclaration() {
    return UsageAnalyzer.isMethodParameter(this);
  }

  /**
   * True only when the identifier is both a method parameter and a named parameter.
   */
  public boolean isMethodNamedParameter(){
    if(!UsageAnalyzer.isMethodParameter(this))
          return false;
      if(!UsageAnalyzer.isNamedParameter(this))
           return false;
    return true;
  }

  public boolean isBlockParameterDeclaration() {
    return UsageAnalyzer.isBlockParameter(this);
  }

  public boolean isRescueParameterDeclaration() {
    return UsageAnalyzer.isRescueParameter(this);
  }

  @Override
  public boolean isLambdaParameterDeclaration() {
    return UsageAnalyzer.isLambdaParameter(this);
  }

  public boolean isBlockCallLocalDeclaration() {
    return UsageAnalyzer.isBlockCallLocalDeclaration(this);
  }

  /**
   * Also true for a use of a method parameter, not just its declaration, because the scope
   * variable's type is checked when the identifier is not a declaration.
   */
  public boolean isParameter() {
    if (isParameterDeclaration()) return true;

    final ScopeVariable var = getScopeVariable();
    return var != null && var.getType() == Type.METHOD_PARAMETER;
  }


  @NotNull
  public RType getType() {
    return computeType();
  }

  @NotNull
  public RType computeType() {
    // The first provider returning a non-null type wins; checkCanceled lets a long provider loop
    // stop when the operation is cancelled.
    for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      ProgressManager.checkCanceled();
      RType ret = provider.createTypeByRExpression(this);
      if (ret != null) return ret;
    }

    final String name = getName();
    final RPsiElement realContext = RubyPsiUtil.getInstance().getRealContext(this);
    final Scope scope = realContext != null ? ScopeUtil.getScope(realContext) : null;
    // Implicit local variables are typed by control-flow inference over the scope holder with no
    // preset types; any other identifier is inferred as a call with an empty argument type list.
    if (scope != null && scope.getImplicitLocalVariable(realContext, name) != null) {
      // local variable: try type inference
      final RType ret = TypeInferenceHelper.inferControlFlowBasedType(scope.getScopeHolder(), realContext, name, Collections.<String, RType>emptyMap());
      return ret;
    } else {
      return TypeInferenceHelper.inferCallType(this, Collections.<RType>emptyList());
    }
  }

  @NotNull
  public SearchScope getUseScope() {
    // Tested first, so named method parameters get the project-and-libraries scope even where the
    // following local test would also match.
    if(isMethodNamedParameter()) {
      return new RubyProjectAndLibrariesScope(getProject());
    }
    if (isParameterDeclaration() || isLocalVariable()) {
      // Parameters and locals are searched only within their containing file.
      return new LocalSearchScope(getContainingFile());
    } else {
      return super.getUseScope();
    }
  }

  public Icon getIcon(int flags) {
    // A parameter declaration takes the parameter icon even before the local variable check is
    // made.
    if (isParameterDeclaration()) return AllIcons.Nodes.Parameter;
    if (isLocalVariable()) return AllIcons.Nodes.Variable;

    return super.getIcon(flags);
  }

  /**
   * Anything that is not a parameter declaration or a local variable is treated as a call.
   */
  public boolean isCall() {
    if (isParameterDeclaration()) return false;
    if (isLocalVariable()) return false;
    return true;
  }

  @NotNull
  public PsiElement getPossiblePsiCommand() {
    return this;
  }

  @NotNull
  public String getPossibleCommand() {
    return getName();
  }

  public PsiElement getNameIdentifier() {
    return this;
  }

  @Override
  @NotNull
  public PsiReference[] getReferences() {
    // References from registered providers, when any exist, are used instead of the default
    // references.
    final PsiReference[] providers = ReferenceProvidersRegistry.getReferencesFromProviders(this);
    if (providers.length != 0) return providers;

    return super.getReferences();
  }

  @Override
  public boolean isAttributeDefinitionHolder() {
    // True only when the scope has no declared variable under this name, including when no real
    // context or scope is found.
    return getScopeVariable() == null;
  }
}

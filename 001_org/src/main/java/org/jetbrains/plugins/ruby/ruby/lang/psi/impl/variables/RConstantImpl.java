package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RConstantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a constant: Name. Its stub keeps the name and whether it is declared here.
 */
public class RConstantImpl extends RStubBasedPsiElementBase<RConstantStub> implements RConstant, RExpressionEx,
    StubBasedPsiElement<RConstantStub> {
  /**
   * What completion puts at the caret; it starts with an upper case letter, so it is parsed as a constant.
   */
  @NonNls private static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz";

  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RConstantImpl(final ASTNode node) {
    super(node);
  }

  public RConstantImpl(final RConstantStub stub) {
    super(stub, RubyStubElementTypes.CONSTANT);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRConstant(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public String getName() {
    // The stub name is used when present, so the text is not read.
    final RConstantStub stub = getStub();
    return stub != null ? stub.getName() : getText();
  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    if (Comparing.equal(getName(), newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    // A constant's name must start with an upper case letter.
    if (!TextUtil.isConstId(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return psiUtil.setElementName(this, newName, null);
  }

  public boolean isDeclaration() {
    final RConstantStub stub = getStub();
    return stub != null ? stub.isDeclaration() : psiUtil.isDeclaration(this);
  }

  /**
   * @return whether the constant stands where a parameter is declared (an error from Ruby 1.9 on)
   */
  public boolean isParameter() {
    return UsageAnalyzer.isParameter(this);
  }

  /**
   * @return whether the element is the constant completion puts at the caret
   */
  public static boolean isDummyIdentifier(@Nullable final PsiElement element) {
    return element instanceof RConstant && element.getText().contains(DUMMY_IDENTIFIER);
  }

  @Override
  public PsiReference getReference() {
    final RPsiElement context = psiUtil.getRealContext(this);
    return context != null && ResolveUtil.canCreateReference(this) ? new RConstantReference(getProject(), this, context)
                                                                   : null;
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(getReference());
    // An unresolved constant gives REmptyType, so the result is never null; a class or module is
    // typed as the class (its class methods), anything else as an instance
    if (symbol == null) return REmptyType.INSTANCE;
    final Context context = SymbolUtil.isClassOrModuleSymbol(symbol.getType()) ? Context.CLASS : Context.INSTANCE;
    return RTypeFactory.createTypeBySymbol(symbol, context);
  }

  public PsiElement getNameIdentifier() {
    return this;
  }
}

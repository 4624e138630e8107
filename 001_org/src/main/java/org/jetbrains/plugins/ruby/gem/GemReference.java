package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The reference of a gem call's name (gem 'rails', '~> 4.0'): it resolves to the folder of an
 * installed gem that meets the call's requirement, null when the module has none.
 */
public class GemReference implements PsiReference {
  private final RCall myCall;
  private final RStringLiteral myName;

  public GemReference(@NotNull final RCall call, @NotNull final RStringLiteral name) {
    myCall = call;
    myName = name;
  }

  @Override
  public PsiElement getElement() {
    return myName;
  }

  /**
   * The name without its quotes.
   */
  @Override
  public TextRange getRangeInElement() {
    return new TextRange(1, Math.max(1, myName.getTextLength() - 1));
  }

  @NotNull
  public String getGemName() {
    final String content = myName.getContent();
    return content != null ? content : "";
  }

  /**
   * Whether the name or a version is computed (#{...}), so the requirement is not known.
   */
  public boolean hasDynamicSubstitutions() {
    for (RPsiElement argument : myCall.getArguments()) {
      if (argument instanceof RStringLiteral && ((RStringLiteral)argument).hasExpressionSubstitutions()) return true;
    }
    return false;
  }

  /**
   * The gem the call requires: in a Gemfile whose gems are all there (as far as is known), the
   * version Gemfile.lock locks, when it locks the gem; else the name with the versions written
   * after it.
   *
   * @param hasMissingGems whether the Gemfile is known to lack gems, so its lock is not to be taken
   */
  @Nullable
  public GemDependency getDependency(final boolean hasMissingGems) {
    final String name = getGemName();
    if (name.length() == 0) return null;
    final Module module = ModuleUtilCore.findModuleForPsiElement(myCall);
    if (!hasMissingGems && module != null && BundlerUtil.isBundlerGemfile(myCall.getContainingFile())) {
      final GemDependency locked = BundlerGitLockReader.getInstance(module).getDependency(name);
      if (locked != null) return locked;
    }
    final List<String> versions = new ArrayList<String>();
    final List<RPsiElement> arguments = myCall.getArguments();
    for (int i = 1; i < arguments.size(); i++) {
      if (arguments.get(i) instanceof RStringLiteral) {
        final String version = ((RStringLiteral)arguments.get(i)).getContent();
        if (version != null) versions.add(version);
      }
    }
    return GemDependency.create(name, ArrayUtil.toStringArray(versions));
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(myCall);
    final GemDependency dependency = getDependency(true);
    if (module == null || dependency == null) return null;
    final GemInfo gem = GemSearchUtil.findGem(GemManager.getAllGems(module), dependency);
    return gem != null && gem.getFile() != null ? PsiManager.getInstance(module.getProject()).findDirectory(gem.getFile()) : null;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return getGemName();
  }

  @Override
  public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("A gem is not renamed from its requirement");
  }

  @Override
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  public boolean isReferenceTo(final PsiElement element) {
    return element != null && element.equals(resolve());
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}

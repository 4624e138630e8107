package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The node type of Ruby elements that have stubs: classes, modules, methods, calls, constants,
 * fields and global variables. It makes the PSI of its nodes.
 */
public abstract class RubyStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IStubElementType<StubT, PsiT> {
  public RubyStubElementType(@NonNls String debugName) {
    super(debugName, RubyLanguage.INSTANCE);
  }

  public abstract PsiElement createElement(@NotNull ASTNode node);
}

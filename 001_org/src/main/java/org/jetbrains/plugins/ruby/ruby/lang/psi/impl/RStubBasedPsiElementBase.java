package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Base of the Ruby elements that have stubs (definitions, calls, constants, fields, global
 * variables). Made from a stub, it answers what the stub tree knows without parsing the file.
 */
public class RStubBasedPsiElementBase<T extends StubElement> extends StubBasedPsiElementBase<T> implements RPsiElement {
  /**
   * The stub is taken as any stub element: block calls hand theirs in that way.
   */
  @SuppressWarnings("unchecked")
  public RStubBasedPsiElementBase(@NotNull StubElement stub, @NotNull IStubElementType nodeType) {
    super((T)stub, nodeType);
  }

  public RStubBasedPsiElementBase(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public String toString() {
    // The node type's own string, so tree dumps show node types instead of source text.
    final T stub = getStub();
    return stub != null ? String.valueOf(stub.getStubType()) : getNode().getElementType().toString();
  }

  /**
   * With a stub, the nearest stub above whose element is a container; else the nearest container
   * above in the tree.
   */
  @Override
  public RContainer getParentContainer() {
    final T stub = getStub();
    if (stub != null) {
      for (StubElement parent = stub.getParentStub(); parent != null; parent = parent.getParentStub()) {
        final PsiElement psi = parent.getPsi();
        if (psi instanceof RContainer) return (RContainer)psi;
      }
      return null;
    }
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevel() {
    final RTopLevelContainer topLevelContainer = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
    return topLevelContainer != null ? topLevelContainer.getLanguageLevel() : LanguageLevel.DEFAULT;
  }

  @Override
  @Nullable
  public PsiReference getReferenceEx(boolean b) {
    return getReference();
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return getName();
      }

      @Override
      public String getLocationString() {
        return null;
      }

      @Override
      public Icon getIcon(boolean open) {
        return RStubBasedPsiElementBase.this.getIcon(0);
      }
    };
  }

  /**
   * Opens the element's file in an editor at the element's start.
   */
  public void navigate(boolean requestFocus) {
    final OpenFileDescriptor descriptor = getOpenFileDescriptor();
    if (descriptor != null) descriptor.navigate(requestFocus);
  }

  public boolean canNavigate() {
    final OpenFileDescriptor descriptor = getOpenFileDescriptor();
    return descriptor != null && descriptor.canNavigate();
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }

  /**
   * @return the line and column the element starts at in its file, or null for an element that is
   *         in no file on disk
   */
  @Nullable
  private OpenFileDescriptor getOpenFileDescriptor() {
    return getOpenFileDescriptor(this);
  }

  /**
   * @return the line and column the element starts at in its file, or null for an element that is
   *         in no file on disk
   */
  @Nullable
  public static OpenFileDescriptor getOpenFileDescriptor(@NotNull final PsiElement element) {
    final PsiFile psiFile = element.getContainingFile();
    final VirtualFile file = psiFile != null ? psiFile.getVirtualFile() : null;
    if (file == null) return null;
    final String text = psiFile.getText();
    final int offset = element.getTextOffset();
    int line = 0;
    int lineStart = 0;
    for (int i = text.indexOf('\n'); i >= 0 && i < offset; i = text.indexOf('\n', i + 1)) {
      line++;
      lineStart = i + 1;
    }
    return new OpenFileDescriptor(element.getProject(), file, line, offset - lineStart);
  }
}

/*
 * In-memory Ruby file used as an expression code fragment. The constructor wraps the text in a
 * LightVirtualFile, typed by the file type registered for the name, and builds a view provider for
 * it. It may also hold a context element, and the fragment's validity depends on that element.
 * clone makes a non-physical copy with its own view provider, which getViewProvider returns ahead
 * of the inherited one.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;

public class RubyExpressionCodeFragmentImpl extends RFileImpl implements RubyExpressionCodeFragment {
  private boolean physical;
  private PsiElement context;
  private FileViewProvider viewProvider;

  public RubyExpressionCodeFragmentImpl(Project project, @NonNls String name, CharSequence text, boolean physical) {
    super(((PsiManagerEx)PsiManager.getInstance(project)).getFileManager().createFileViewProvider(
      new LightVirtualFile(name, FileTypeManager.getInstance().getFileTypeByFileName(name), text), physical));
    // Stored so that isPhysical reports the value the view provider was created with.
    this.physical = physical;
    ((SingleRootFileViewProvider)getViewProvider()).forceCachedPsi(this);
  }

  @Override
  protected RubyExpressionCodeFragmentImpl clone() {
    // Copies the current tree; the clone's fields are then adjusted below.
    RubyExpressionCodeFragmentImpl clone = (RubyExpressionCodeFragmentImpl)cloneImpl((FileElement)calcTreeElement().clone());
    clone.physical = false;
    // Links the copy back to this fragment as its original file.
    clone.myOriginalFile = this;
    // Builds a fresh non-physical light file from the current name, language and text, so the
    // clone does not share this fragment's provider.
    SingleRootFileViewProvider viewProvider =
      (SingleRootFileViewProvider)((PsiManagerEx)getManager()).getFileManager()
        .createFileViewProvider(new LightVirtualFile(getName(), getLanguage(), getText()), false);
    // Pins the clone as the cached PSI, so the new provider hands back this clone.
    viewProvider.forceCachedPsi(clone);
    clone.viewProvider = viewProvider;

    return clone;
  }

  @Override
  @Nullable
  public PsiElement getContext() {
    return context;
  }

  public void setContext(PsiElement context) {
    this.context = context;
  }

  @Override
  @NotNull
  public FileViewProvider getViewProvider() {
    // Only clones set this field; fragments built by the constructor use the inherited provider.
    if(viewProvider != null) return viewProvider;
    return super.getViewProvider();
  }

  @Override
  public boolean isValid() {
    // With a context set, the fragment becomes invalid as soon as its context does; with no
    // context, only its own validity counts.
    return super.isValid() && (context == null || context.isValid());
  }

  @Override
  public boolean isPhysical() {
    // Clones always report false, whatever the source fragment's setting.
    return physical;
  }
}

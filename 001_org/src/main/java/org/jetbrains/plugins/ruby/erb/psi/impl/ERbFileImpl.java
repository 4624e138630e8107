/*
 * The ERb-language file of an ERb template, which keeps its own view provider built around the one
 * it was made in. clearCaches drops the ERb tree and tells that provider the contents changed,
 * while clearERbTree drops the tree alone.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class ERbFileImpl extends PsiFileBase implements ERbFile {
  private final ERbFileViewProvider myViewProvider;

  public ERbFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, ERbLanguage.RHTML);
    // Built once in the constructor, so each later call to getViewProvider returns this same
    // wrapper instead of the provider passed in.
    myViewProvider = new ERbFileViewProvider(viewProvider, this);
  }

  /**
   * The view of both trees of the file; the provider the file was made in holds its text.
   */
  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public synchronized void clearCaches() {
    super.clearCaches();
    // Runs after the tree is dropped; clearERbTree skips this step.
    myViewProvider.contentsChanged();
  }

  /** Drops the ERb tree alone, after a change of the Ruby tree. */
  public void clearERbTree() {
    super.clearCaches();
  }

  @NotNull
  public FileType getFileType() {
    return ERbFileType.ERB;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the whole file through visitERbFile; any other visitor takes the base
    // class's path.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitERbFile(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public String toString() {
    return "ERb File:" + getName();
  }
}

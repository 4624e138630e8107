package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiReference;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The PSI of a Ruby file, parsed by the Ruby parser definition.
 */
public class RFileImpl extends PsiFileBase implements RFile {
  public RFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, RubyLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return RubyFileType.RUBY;
  }

  /**
   * A file is the outermost container: it is in none.
   */
  @Nullable
  public RContainer getParentContainer() {
    return null;
  }

  @NotNull
  public LanguageLevel getLanguageLevel() {
    return LanguageLevel.DEFAULT;
  }

  @Nullable
  public PsiReference getReferenceEx(boolean b) {
    return getReference();
  }

  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      public String getPresentableText() {
        return getName();
      }

      public String getLocationString() {
        return null;
      }

      public Icon getIcon(boolean open) {
        return RubyFileType.RUBY.getIcon();
      }
    };
  }

  @Override
  public String toString() {
    return "RFile:" + getName();
  }
}

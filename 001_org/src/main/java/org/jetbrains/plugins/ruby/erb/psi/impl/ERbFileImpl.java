package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;

public class ERbFileImpl extends PsiFileBase implements ERbFile {
  public ERbFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, ERbLanguage.RHTML);
  }

  @NotNull
  public FileType getFileType() {
    return ERbFileType.ERB;
  }

  @Override
  public String toString() {
    return "ERb File:" + getName();
  }
}

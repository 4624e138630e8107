/*
 * PSI file root for RDoc documents, created by RDocParserDefinition.createFile over a view
 * provider, bound to RDocLanguage and reporting the RDOC file type.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class RDocFileImpl extends PsiFileBase implements PsiFile {
  public RDocFileImpl(FileViewProvider fileViewProvider) {
    super(fileViewProvider, RDocLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return RDocFileType.RDOC;
  }

  @Override
  public String toString() {
    return "RDoc File:" + getName();
  }


}

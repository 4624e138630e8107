package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The structure view of Ruby files: the first file structure view provider that knows the file
 * gives it, else the file's classes, modules and methods are shown.
 */
public class RubyStructureViewFactory implements PsiStructureViewFactory {
  @Nullable
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    if (!(psiFile instanceof RFile)) {
      return null;
    }
    final RFile file = (RFile)psiFile;
    for (RubyFileStructureViewProvider provider : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
      final StructureViewBuilder builder = provider.createStructureViewBuilder(file);
      if (builder != null) {
        return builder;
      }
    }
    return new TreeBasedStructureViewBuilder() {
      @NotNull
      public StructureViewModel createStructureViewModel(@Nullable final Editor editor) {
        return new RubyStructureViewModel(file, editor);
      }
    };
  }
}

/*
 * Gives rake files, judged by their names (a .rake extension or a rakefile name), a structure view
 * of their own. It returns a builder whose model is an ordinary RubyStructureViewModel over the
 * file, with only the root replaced by a RakeStructureViewElement. Other Ruby files get null, so
 * this provider adds nothing for them.
 */
package org.jetbrains.plugins.ruby.tasks.rake.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewModel;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtilBase;

/**
 * Rake files show their namespaces, task descriptions and tasks besides their Ruby classes and methods.
 */
public class RakeStructureViewProvider implements RubyFileStructureViewProvider {
  @Override
  @Nullable
  public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
    // A file with no virtual file (null) fails the name check too, so it gets no builder.
    if (!RakeUtilBase.isRakeFileByNamingConventions(file.getVirtualFile())) return null;
    return new TreeBasedStructureViewBuilder() {
      @NotNull
      public StructureViewModel createStructureViewModel(@Nullable final Editor editor) {
        // Everything but the root, such as the editor link, comes from RubyStructureViewModel.
        return new RubyStructureViewModel(file, editor) {
          @Override
          @NotNull
          public StructureViewTreeElement getRoot() {
            return new RakeStructureViewElement(file);
          }
        };
      }
    };
  }
}

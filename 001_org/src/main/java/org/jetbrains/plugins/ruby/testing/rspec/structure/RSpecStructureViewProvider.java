/*
 * Provides the RSpec structure view only for files named like specs; for any other file it returns
 * null. Each builder creates a new RSpecStructureViewModel for the file and the editor it is
 * given.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

/**
 * Spec files (named *_spec.rb) get the RSpec structure view: example groups, examples and hooks.
 */
public class RSpecStructureViewProvider implements RubyFileStructureViewProvider {
  @Override
  @Nullable
  public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
    // The decision is based on the file name alone, not on the file's contents or the project's
    // gems.
    if (!RSpecUtil.isFileWithRSpecTestFileName(file.getVirtualFile())) {
      return null;
    }
    return new TreeBasedStructureViewBuilder() {
      @NotNull
      public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
        // The editor may be null; it is passed to the model as is.
        return new RSpecStructureViewModel(file, editor);
      }
    };
  }
}

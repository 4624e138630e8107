package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * Gives some Ruby files (specs, tests, rake files) a structure view of their own kind.
 */
public interface RubyFileStructureViewProvider {
  @NonNls ExtensionPointName<RubyFileStructureViewProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.fileStructureViewProvider");

  /**
   * @return the file's structure view, or null when the file is not of this provider's kind
   */
  @Nullable
  StructureViewBuilder createStructureViewBuilder(@NotNull RFile file);
}

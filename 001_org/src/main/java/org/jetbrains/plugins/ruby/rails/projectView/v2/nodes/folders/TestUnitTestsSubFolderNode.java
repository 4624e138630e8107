package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A folder of the Test::Unit tests; it and its subfolders stand in the tests subtree.
 */
public class TestUnitTestsSubFolderNode extends FolderSubFolderNode {
  public TestUnitTestsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, "TEST_UNIT_SUBTREE", settings);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new TestUnitTestsSubFolderNode(module, directory, getSettings());
  }
}

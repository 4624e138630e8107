package org.jetbrains.plugins.ruby.gem.application;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A gem file built from the module's gemspec, named name-version.gem. Built gems order by version, so the
 * last one is the newest.
 */
public class BuiltGem implements Comparable<BuiltGem> {
  private final VirtualFile myBuiltGemFile;

  public BuiltGem(@NotNull final VirtualFile builtGemFile) {
    myBuiltGemFile = builtGemFile;
  }

  @NotNull
  public VirtualFile getBuiltGemFile() {
    return myBuiltGemFile;
  }

  /**
   * The version in the file name, after the last '-' that is followed by a digit; "" if there is none.
   */
  @NotNull
  public String getVersion() {
    final String name = myBuiltGemFile.getNameWithoutExtension();
    for (int i = name.length() - 2; i >= 0; i--) {
      if (name.charAt(i) == '-' && Character.isDigit(name.charAt(i + 1))) {
        return name.substring(i + 1);
      }
    }
    return "";
  }

  @Override
  public int compareTo(@NotNull final BuiltGem other) {
    return VersionComparatorUtil.compare(getVersion(), other.getVersion());
  }
}

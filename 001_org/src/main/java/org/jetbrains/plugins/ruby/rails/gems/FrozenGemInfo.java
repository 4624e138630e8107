package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * A gem frozen into a Rails application (unpacked under vendor/gems, named name-version). It is used from
 * that folder, like a gem from a path, but requirements are checked against the version it was unpacked
 * from.
 */
public class FrozenGemInfo extends GemInfo {
  private final String myUnfrozenVersion;

  public FrozenGemInfo(@NotNull final String name, @NotNull final String unfrozenVersion, @NotNull final VirtualFile directory) {
    super(name, unfrozenVersion, directory, directory.getPath(), false, null, true);
    myUnfrozenVersion = unfrozenVersion;
  }

  /**
   * The version of the gem the frozen copy was made from, read from the folder name; null if the name
   * carries none.
   */
  @Nullable
  public static String parseUnfrozenVersion(@NotNull final String folderName) {
    final int dash = folderName.lastIndexOf('-');
    return dash > 0 && dash < folderName.length() - 1 && Character.isDigit(folderName.charAt(dash + 1)) ? folderName.substring(dash + 1) : null;
  }

  @NotNull
  public String getUnfrozenVersion() {
    return myUnfrozenVersion;
  }
}

package com.jetbrains.cidr.xcode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An Xcode application folder.
 */
public class XcodeInstallation {
  @NotNull private final File myPath;

  public XcodeInstallation(@NotNull File path) {
    myPath = path;
  }

  @NotNull
  public File getPath() {
    return myPath;
  }

  /**
   * The folders that hold Xcode's plug-ins, each plug-in a folder with Contents/Resources inside.
   */
  @NotNull
  public List<File> getXcodePluginsFolders() {
    return Arrays.asList(new File(myPath, "Contents/PlugIns"), new File(myPath, "Contents/Developer/Library/Xcode/Plug-ins"));
  }
}

package com.jetbrains.cidr.xcode;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The Xcode installation in use: the folder the cidr.xcode.path property names, by default /Applications/Xcode.app.
 */
public class Xcode {
  public static final String PATH_PROPERTY = "cidr.xcode.path";

  /**
   * @return the installation, or null when its folder doesn't exist.
   */
  @Nullable
  public static XcodeInstallation getInstallation() {
    File path = new File(System.getProperty(PATH_PROPERTY, "/Applications/Xcode.app"));
    return path.isDirectory() ? new XcodeInstallation(path) : null;
  }
}

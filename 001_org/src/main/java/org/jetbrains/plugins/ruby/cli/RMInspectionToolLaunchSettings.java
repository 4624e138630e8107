package org.jetbrains.plugins.ruby.cli;

import com.intellij.openapi.components.ServiceManager;
import org.jetbrains.annotations.Nullable;

/**
 * Settings of a run of the command-line inspection tool. The tool is started with the path of the Gemfile to inspect
 * against (the system property {@link #GEMFILE_PROPERTY}); when it is given, the tool is active and that Gemfile is
 * used in place of the modules' own.
 */
public class RMInspectionToolLaunchSettings {
  public static final String GEMFILE_PROPERTY = "ruby.inspection.tool.gemfile";

  private final String myGemFilePath = System.getProperty(GEMFILE_PROPERTY);

  public static RMInspectionToolLaunchSettings getInstance() {
    return ServiceManager.getService(RMInspectionToolLaunchSettings.class);
  }

  public boolean isActivated() {
    return myGemFilePath != null;
  }

  @Nullable
  public String getGemFilePath() {
    return myGemFilePath;
  }
}

package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * What a debugger gem (its back end script and what it supports) tells the debug run of a Ruby program.
 */
public interface DebugGemHelper {
  /**
   * Whether the gem can debug: new enough and with its script found. When not, getErrorMsg says why.
   */
  boolean isUsable();

  /**
   * RUBYLIB of the debugged program, with what the gem needs on it.
   */
  @NotNull
  String updateRubyLib(@Nullable String rubyLib, @NotNull RubySdkSystemAccessor accessor, @NotNull PathMappingSettings mappingSettings);

  boolean isMultiProcessDebugSupported();

  /**
   * The gem's script that runs the program under the debugger.
   */
  @NotNull
  String getRdebugScriptPath();

  @NotNull
  String getErrorMsg();

  void enableVerboseMode(@NotNull List<String> args, boolean debugMode);

  void disableIntHandler(@NotNull List<String> args, boolean disabled);

  void setEvaluationTimeout(@NotNull List<String> args, int timeout);

  void addGemSpecificArgs(@NotNull List<String> args);

  /**
   * Whether the debugged program must load the debug preloader first.
   */
  boolean needsDebugPreLoader();

  boolean supportsNonSuspendedFramesReading(@NotNull Sdk sdk);

  boolean pauseActionSupported();

  boolean debugConsoleSupported(@NotNull Sdk sdk);

  boolean supportsCatchpointRemoval();

  @NotNull
  List<VirtualFile> getSourceRoots(@Nullable Project project);

  @NotNull
  List<VirtualFile> getExcludedDirs(@Nullable Project project);

  boolean supportFileFiltering();
}

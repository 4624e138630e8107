/*
 * Wraps the debugger-xml gem as a debugging backend. The static factory finds the gem for a module
 * and picks its launcher script by gem version. The instance reports whether it can run, explains
 * why not, and appends launch flags to a caller's argument list. Most capability queries give
 * fixed negative or empty answers. Callers should check isUsable before getRdebugScriptPath, which
 * asserts the path is set.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

public final class DebuggerXmlHelper implements DebugGemHelper {

  @NonNls private static final String IDE_SCRIPT_NAME = "rdebug-ide";
  @NonNls private static final String XML_SCRIPT_NAME = "rdebug-xml";
  @NonNls private static final String GEM_NAME = "debugger-xml";
  @NonNls private static final String MIN_GEM_VERSION = "0.3.3";
  /**
   * Versions ordering at or above this use rdebug-xml, so "0.5.0" gets rdebug-xml while "0.4.2"
   * gets rdebug-ide.
   */
  @NonNls private static final String XML_SCRIPT_MIN_VERSION = "0.5.0.pre1";

  @NotNull
  private final GemInfo gemInfo;
  @Nullable
  private String rdebugScriptPath;

  public DebuggerXmlHelper(@NotNull GemInfo debuggerXmlInfo, @Nullable String scriptPath) {
    gemInfo = debuggerXmlInfo;
    rdebugScriptPath = scriptPath;
  }

  @Nullable
  public static DebugGemHelper getDebuggerXmlHelper(@Nullable Module module) {
    if (module == null) return null;

    final GemInfo gem = GemSearchUtil.findGem(module, GEM_NAME);

    // No debugger-xml gem for this module means there is no helper, not an unusable one.
    if (gem == null) return null;

    return new DebuggerXmlHelper(gem, findExecutable(gem));
  }

  @Nullable
  private static String findExecutable(@NotNull GemInfo debuggerXmlInfo) {

    final VirtualFile gemRoot = debuggerXmlInfo.getFile();
    // findExecutable relies on the found gem having a root directory to look under.
    assert gemRoot != null;

    String execName;

    // gem versions before 0.5.0.pre1 ship the rdebug-ide script, later ones rdebug-xml
    if (VersionComparatorUtil.compare(debuggerXmlInfo.getVersion(), XML_SCRIPT_MIN_VERSION) < 0) {
      execName = IDE_SCRIPT_NAME;
    } else {
      execName = XML_SCRIPT_NAME;
    }


    // Searches the gem's own bin subdirectory for the script name chosen above.
    return GemUtil.findScriptInBinDir(execName, gemRoot.findChild("bin"));
  }

  @Override
  public boolean isUsable() {
    // Usable only if the version is at least MIN_GEM_VERSION and the script path was resolved.
    if (isGemTooOld() || rdebugScriptPath == null) {
      return false;
    } else {
      return true;
    }
  }

  private boolean isGemTooOld() {
    // For example "0.3.2" compares below "0.3.3" and counts as too old, while "0.3.3" does not.
    return VersionComparatorUtil.compare(gemInfo.getVersion(), MIN_GEM_VERSION) < 0;
  }

  @Override
  @NotNull
  public String updateRubyLib(@Nullable String rubyLib, @NotNull RubySdkSystemAccessor accessor, @NotNull PathMappingSettings mappingSettings) {
    // RUBYLIB is passed through unchanged, with null turned into an empty string.
    return StringUtil.notNullize(rubyLib);
  }

  @Override
  public boolean isMultiProcessDebugSupported() {
    return true;
  }

  @Override
  @NotNull
  public String getRdebugScriptPath() {
    // Precondition: only call after isUsable returned true.
    assert rdebugScriptPath != null : "script path must not be null at this point";
    return rdebugScriptPath;
  }

  @Override
  @NotNull
  public String getErrorMsg() {
    if (isGemTooOld()) {
      return RBundle.message("ruby.debugger.debugger.gem.is.too.old", GEM_NAME, MIN_GEM_VERSION);
    }

    // Reached when the version is new enough, so the script is what failed; the name uses the same
    // version split as findExecutable.
    return RBundle.message("gem.not.found.executable.for.gem", GEM_NAME,
                           VersionComparatorUtil.compare(gemInfo.getVersion(), XML_SCRIPT_MIN_VERSION) < 0
                           ? IDE_SCRIPT_NAME : XML_SCRIPT_NAME);
  }

  @Override
  public void enableVerboseMode(@NotNull List<String> args, boolean debugMode) {
    if (debugMode) {
      // Appends to the caller's list, so each call with debugMode set adds another flag.
      args.add("--debug");
    }
  }

  @Override
  public void disableIntHandler(@NotNull List<String> args, boolean disabled) {
    if (disabled) {
      args.add("--disable-int-handler");
    }
  }

  /**
   * This backend passes no evaluation timeout, so the argument is ignored.
   */
  @Override
  public void setEvaluationTimeout(@NotNull List<String> args, int timeout) {
  }

  @Override
  public void addGemSpecificArgs(@NotNull List<String> args) {
  }

  @Override
  public boolean needsDebugPreLoader() {
    return false;
  }

  @Override
  public boolean supportsNonSuspendedFramesReading(@NotNull Sdk sdk) {
    return false;
  }

  @Override
  public boolean pauseActionSupported() {
    return false;
  }

  @Override
  public boolean debugConsoleSupported(@NotNull Sdk sdk) {
    return false;
  }

  @Override
  public boolean supportsCatchpointRemoval() {
    return false;
  }

  @Override
  @NotNull
  public List<VirtualFile> getSourceRoots(@Nullable Project project) {
    // Supplies no extra source roots or excluded directories.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public List<VirtualFile> getExcludedDirs(@Nullable Project project) {
    return Collections.emptyList();
  }

  @Override
  public boolean supportFileFiltering() {
    return false;
  }
}

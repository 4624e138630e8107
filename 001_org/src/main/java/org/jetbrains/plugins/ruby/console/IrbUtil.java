package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public final class IrbUtil {
  /**
   * This bundled script, resolved through RubyUtil.getScriptFullPath, stands in for a bin irb when
   * the SDK version is not above 2.2.3.
   */
  @NonNls private static final String IRB_SCRIPT_PATH = "rb/testing/runner/irb.rb";

  private IrbUtil() {
  }

  /**
   * Return absolute path to real executable file.
   * In case of windows it's bat file.
   * @param sdk Ruby SDK
   * @return Path to executable
   */
  @Nullable
  public static String getIrbRealExecutable(@NotNull final Sdk sdk) {
    return findIrbExecutable(sdk, true);
  }

  @Nullable
  public static String getIRBExecutable(@NotNull final Sdk sdk) {
    return findIrbExecutable(sdk, false);
  }

  /**
   * Returns null when the SDK bin path is null, the folder is missing or invalid, or none of the
   * names exist there.
   */
  @Nullable
  private static String findIrbExecutable(@NotNull final Sdk sdk,
                                          final boolean realExecutable) {
    // in case of jruby, search for jirb first
    final String sdkBinPath = RubySdkType.getBinPath(sdk);
    if (sdkBinPath == null) {
      return null;
    }
    final VirtualFile binFolder =
      LocalFileSystem.getInstance().findFileByPath(sdkBinPath);

    if (binFolder != null && binFolder.isValid()) {
      // for jruby sdk first search for jirb.
      if (sdk.getSdkType() instanceof JRubySdkType) {
        // jirb never gets the .bat preference. Its path is returned without any version check.
        final String path = findExecutableInBin(binFolder, "jirb", false);
        if (path != null) {
          return path;
        }
      }

      // jirb was not found or it's not jruby SDK - try find different MRI & YARV IRB executables:
      for (final String irbShortName : new String[]{"irb", "irb1.8", "irb1.9"}) {
        final String path = findExecutableInBin(binFolder, irbShortName, realExecutable);
        if (path != null) {
          // The bin path is returned only for versions above 2.2.3, e.g. "2.3.0". For "2.2.3" or
          // lower, the bundled script path is returned even though a bin executable exists.
          if (VersionComparatorUtil.compare("2.2.3", sdk.getVersionString()) < 0) {
            return path;
          } else {
            return RubyUtil.getScriptFullPath(IRB_SCRIPT_PATH);
          }
        }
      }
    }

    return null;
  }

  @Nullable
  private static String findExecutableInBin(final VirtualFile binFolder,
                                            final String execName,
                                            final boolean realExecutable) {
    // On Windows, when the real executable is requested, "name.bat" is preferred and the plain
    // file is the fallback.
    if (realExecutable && SystemInfo.isWindows && !"jirb".equals(execName)) {
      // find .bat file
      final VirtualFile irbScript = binFolder.findChild(execName + ".bat");
      if (irbScript != null) {
        return irbScript.getPath();
      }
    }

    // return sh version
    final VirtualFile irbScript = binFolder.findChild(execName);
    if (irbScript != null) {
      return irbScript.getPath();
    }
    return null;
  }
}

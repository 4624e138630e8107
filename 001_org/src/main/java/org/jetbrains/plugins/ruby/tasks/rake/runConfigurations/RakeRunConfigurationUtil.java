package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.utils.OSUtil;

/**
 * Environment of rake and test runs that report to the test runner console: the options variables of the test
 * frameworks, and the folders of the test runner's reporter patches on RUBYLIB.
 */
public class RakeRunConfigurationUtil {
  @NonNls private static final String PATCH_ROOT = "rb/testing/patch";
  @NonNls private static final String COMMON_PATCH = "common";
  @NonNls private static final String TEST_UNIT_PATCH = "testunit";
  @NonNls private static final String BDD_PATCH = "bdd";

  private RakeRunConfigurationUtil() {
  }

  /**
   * Puts opts before the value envName already has in envMap (its options win where the framework reads the last
   * one), or sets it alone.
   */
  public static void mergeWithCurrentOPTs(@NotNull final Map<String, String> envMap,
                                          @NotNull final String opts,
                                          @NonNls @NotNull final String envName) {
    final String current = envMap.get(envName);
    envMap.put(envName, StringUtil.isEmpty(current) ? opts : opts + " " + current);
  }

  /**
   * Prepends to RUBYLIB the reporter patch folders the given frameworks need (the common one first), each as the
   * SDK's side sees it. Folders the plug-in doesn't ship are left out.
   */
  public static void configureTestFrameworksSupport(@NotNull final Map<String, String> envMap,
                                                    @NotNull final Sdk sdk,
                                                    @Nullable final Module module,
                                                    @NotNull final Collection<SupportedTestFramework> frameworks,
                                                    @NotNull final PathMappingSettings mappingSettings) {
    final Set<String> patches = new LinkedHashSet<String>();
    for (SupportedTestFramework framework : frameworks) {
      patches.add(framework == SupportedTestFramework.TEST_UNIT || framework == SupportedTestFramework.SHOULDA
                  ? TEST_UNIT_PATCH : BDD_PATCH);
    }
    if (patches.isEmpty()) return;
    patches.add(COMMON_PATCH);
    for (String patch : patches) {
      final String folder = findPatchFolder(patch);
      if (folder == null) continue;
      envMap.put("RUBYLIB", OSUtil.prependToRUBYLIBEnvVariable(RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor(),
                                                                envMap.get("RUBYLIB"),
                                                                mappingSettings.convertToRemote(folder)));
    }
  }

  @Nullable
  private static String findPatchFolder(@NotNull final String patch) {
    for (String base : RubyUtil.getScriptBasePaths()) {
      final File folder = new File(base, PATCH_ROOT + "/" + patch);
      if (folder.isDirectory()) return folder.getPath();
    }
    return null;
  }
}

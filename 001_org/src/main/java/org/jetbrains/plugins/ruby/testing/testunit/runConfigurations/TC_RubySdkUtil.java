/*
 * Finds the path of a test-unit script (the autorunner or the test runner mediator) for a Ruby SDK
 * and an optional module. Both public getters delegate to findTestUnitScriptPath. That method
 * first decides whether the test-unit gem must supply the script, using the Ruby version, the gems
 * found for the SDK or module, Rails-before-3.0 environment files and the Bundler Gemfile. It then
 * resolves the script inside the gem's lib folder, or on Ruby 1.8 without the gem inside the SDK
 * roots. Failures surface as ExecutionException with localized messages, and a null result means
 * no script path was determined.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class TC_RubySdkUtil {

  /**
   * Both paths are relative, resolved against the gem's lib folder or against each SDK root.
   */
  @NonNls public static final String AUTORUNNER_SCRIPT_PATH = "test/unit/autorunner.rb";
  @NonNls public static final String TESTRUNNERMEDIATOR_SCRIPT_PATH = "test/unit/ui/testrunnermediator.rb";

  private TC_RubySdkUtil() {
  }

  @SuppressWarnings({"ConstantConditions"})
  @Nullable
  public static String getSDKTestUnitAutoRunnerScriptPath(@NotNull final Sdk rubySdk, @Nullable final Module module) throws ExecutionException {
    // Passing true lets a non-1.8 SDK with a module but no test-unit gem yield null instead of an
    // exception.
    return findTestUnitScriptPath(rubySdk, module, AUTORUNNER_SCRIPT_PATH, true);
  }

  @SuppressWarnings({"ConstantConditions"})
  @Nullable
  public static String getSDKTestUnitTestRunnerMediatorScriptPath(@NotNull final Sdk rubySdk, @Nullable final Module module)
    throws ExecutionException {
    return findTestUnitScriptPath(rubySdk, module, TESTRUNNERMEDIATOR_SCRIPT_PATH, true);
  }

  @Nullable
  private static String findTestUnitScriptPath(final Sdk rubySdk,
                                               @Nullable final Module module,
                                               final String scriptRelativePath,
                                               final boolean allowScriptLookupInSdkRoots) throws ExecutionException {
    String scriptPathProgram = null;
    final boolean ruby18 = RubySdkUtil.isRuby18(rubySdk);
    final boolean gemFound;
    final GemInfo testUnitGemInfo;
    // Without a module, test-unit is always used outside Ruby 1.8; on Ruby 1.8 the SDK's installed gems decide.
    if (module == null) {
      testUnitGemInfo = GemSearchUtil.findGem(rubySdk, "test-unit");
      gemFound = !ruby18 || testUnitGemInfo != null;
    }
    else {
      testUnitGemInfo = GemSearchUtil.findGem(module, "test-unit");

      // Outside Ruby 1.8 the gem is always treated as required, even when the module has none
      // attached.
      if (!ruby18) {
        gemFound = true;
      }
      else if (!RailsUtil.isAttachedRails_Lower_3_0(module)) {
        // When the module is not Rails below 3.0: with no Gemfile, the gem's presence for the
        // module decides; with a Gemfile, only whether the Gemfile mentions test-unit decides.
        final RFile bundlerGemFile = BundlerUtil.getGemFile(module);
        if (bundlerGemFile == null) {
          gemFound = testUnitGemInfo != null;
        }
        else {
          gemFound = isTestUnitGemRequired(bundlerGemFile, rubySdk);
        }
      }
      else { // Rails below 3.0
        // For Rails below 3.0, a mention in any one environment config file is enough; only when
        // none mentions it is the Gemfile consulted, and a missing Gemfile means not required.
        boolean mentionedInEnvironment = false;
        for (final RFile environmentConfigFile : RailsUtil.getAllEnvironmentConfigFiles(module)) {
          if (isTestUnitGemRequired(environmentConfigFile, rubySdk)) {
            mentionedInEnvironment = true;
            break;
          }
        }
        if (mentionedInEnvironment) {
          gemFound = true;
        }
        else {
          final RFile bundlerGemFile = BundlerUtil.getGemFile(module);
          gemFound = bundlerGemFile != null && isTestUnitGemRequired(bundlerGemFile, rubySdk);
        }
      }

    }

    if (gemFound) {
      // The gem counts as required but was not found, so the error depends on whether a module is
      // involved.
      if (testUnitGemInfo == null) {
        if (module == null) {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.test-unit.gem.not.installed", rubySdk.getHomePath()));
        }
        else if (!ruby18 && allowScriptLookupInSdkRoots) {
          return null;
        }
        else {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.test-unit.gem.not.attached",
                                                       ModuleGemInfrastructure.getInstance(module).getMissingGemMessage()));
        }
      }
      else {
        final VirtualFile libFolder = testUnitGemInfo.getLibFolder();
        // A gem without a lib folder cannot hold the script, so this is reported as an error
        // rather than falling back to the SDK roots.
        if (libFolder == null) {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.gem.lib.not.found", rubySdk.getHomePath()));
        }
        else {
          final VirtualFile script = libFolder.findFileByRelativePath(scriptRelativePath);
          if (script == null) {
            throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.gem.script.not.found", scriptRelativePath, "test-unit",
                                                         rubySdk.getHomePath(),
                                                         RubySdkUtil.getRubySdkAdditionalData(rubySdk).getLanguageLevel()));
          }
          else {
            scriptPathProgram = script.getPath();
          }
        }
      }
    }
    else { // gem is not required - looking to rubySdk roots
      // Every non-1.8 branch sets gemFound to true, so this branch is only reached on Ruby 1.8.
      assert ruby18;
      // isRequired is false, so a script absent from all roots returns null rather than throwing.
      scriptPathProgram = findScriptInRubySdkRoots(rubySdk, scriptRelativePath, false);
    }

    return scriptPathProgram;
  }

  @Nullable
  private static String findScriptInRubySdkRoots(@NotNull Sdk rubySdk,
                                                 @NotNull final String scriptRelativePath,
                                                 final boolean isRequired) throws ExecutionException {
    // Roots are searched in the order the SDK reports them, and the first root containing the
    // script wins.
    for (VirtualFile file : RubySdkUtil.getSdkRoots(rubySdk)) {
      final VirtualFile script = file.findFileByRelativePath(scriptRelativePath);
      if (script != null) {
        return script.getPath();
      }
    }
    if (!isRequired) {
      return null;
    }
    throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.script.not.found", scriptRelativePath, rubySdk.getHomePath()));
  }

  private static boolean isTestUnitGemRequired(@NotNull final RFile environmentConfigFile,
                                               @NotNull final Sdk sdk) {
    // Asks Bundler utilities whether the given Ruby file mentions the test-unit gem for this SDK;
    // used for both Gemfiles and Rails environment files.
    return BundlerUtil.isGemMentioned(environmentConfigFile, sdk, "test-unit");
  }

}

/*
 * Turns a location in a Ruby spec file into an RSpec run configuration for that script, optionally
 * narrowed to the example or example group around the element. Both findExistingByElement and
 * createConfigurationByElement first resolve the file through findRSpecScriptFile and derive a
 * name and filter through determineExampleNameAndFilter. The first reuses a matching saved
 * configuration; the second builds and fills a new one. A successful creation records the element
 * in sourceElement, which getSourceElement then exposes.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RSpecScriptTestsConfigurationProducer extends RuntimeConfigurationProducer {
  /**
   * Written only when createRunRSpecScriptTestsConf succeeds, so it keeps its previous value after
   * any failed creation.
   */
  private PsiElement sourceElement;

  public RSpecScriptTestsConfigurationProducer() {
    super(RSpecRunConfigurationType.getInstance());
  }

  public PsiElement getSourceElement() {
    return sourceElement;
  }

  protected RunnerAndConfigurationSettings findExistingByElement(Location location,
                                                                 @NotNull List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                 ConfigurationContext context) {
    final PsiElement locationElement = location.getPsiElement();
    // Try to restore example name and filter from location
    final VirtualFile file = findRSpecScriptFile(locationElement, location.getVirtualFile());
    if (file == null) return null;
    final String path = file.getPath();

    // Lazy so the filter is computed only once, and only if some configuration passes the type and
    // path checks. notNullize turns a null filter (whole-script run) into "", so such a location
    // matches only configurations whose filter equals "".
    final NotNullLazyValue<String> exampleNameFilterCache = new NotNullLazyValue<String>() {
      @NotNull
      protected String compute() {
        return StringUtil.notNullize(RSpecScriptTestsConfigurationProducer.determineExampleNameAndFilter(locationElement, context.getModule()).second);
      }
    };
    // Returns the first configuration that is an RSpec test-script run for the same file path with
    // an equal filter; non-RSpec entries are skipped.
    for (final RunnerAndConfigurationSettings settings : existingConfigurations) {
      final RunConfiguration configuration = settings.getConfiguration();
      if (!(configuration instanceof RSpecRunConfiguration)) continue;
      final RSpecRunConfiguration rspecConfig = (RSpecRunConfiguration)configuration;
      if (rspecConfig.getTestType() != AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT) continue;
      if (!path.equals(rspecConfig.getTestScriptPath())) continue;
      if (rspecConfig.getExampleNameFilter().equals(exampleNameFilterCache.getValue())) return settings;
    }
    return null;
  }

  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();
    final VirtualFile file = findRSpecScriptFile(element, location.getVirtualFile());
    if (file == null) {
      return null;
    }
    // Modules with RubyMotion support get no configuration from this producer, even for a valid
    // spec file.
    if (RubyMotionUtil.getInstance().hasRubyMotionSupport(context.getModule())) {
      return null;
    }
    final Project project = location.getProject();
    final Pair<String, String> exampleNameAndFilter = determineExampleNameAndFilter(element, context.getModule());
    return createRunRSpecScriptTestsConf(project, file, element, location, exampleNameAndFilter.first, exampleNameAndFilter.second);
  }

  @Nullable
  private static VirtualFile findRSpecScriptFile(PsiElement element, VirtualFile file) {
    // Each check returns null on failure: the element must sit in a Ruby PSI file, and the virtual
    // file must exist, be a Ruby file and follow the RSpec test file naming.
    final RFile rFile = RubyPsiUtil.getInstance().getRFile(element);
    if (rFile == null) return null;
    if (file == null) return null;
    if (!RubyVirtualFileScanner.isRubyFile(file)) return null;
    if (!RSpecUtil.isFileWithRSpecTestFileName(file)) return null;
    return file;
  }

  @NotNull
  private static Pair<String, String> determineExampleNameAndFilter(PsiElement element, @Nullable Module module) {
    // Inside an example the search always runs; inside only a group it runs unless RSpec 1.x is
    // attached to the module; elsewhere the result is (null, null), meaning the whole script.
    boolean needToSearch = false;
    if (RSpecUtil.isProbablyInExampleScope(element)) {
      needToSearch = true;
    }
    else if (RSpecUtil.isProbablyInExampleGroupScope(element)) {
      needToSearch = !RSpecUtil.isRSpec1xAttached(module);
    }
    if (needToSearch) {
      // The same lookup runs twice: false yields the display name, true yields the filter stored
      // in the configuration.
      final String name = RSpecUtil.determineCurrentExampleName(element, false);
      final String filter = RSpecUtil.determineCurrentExampleName(element, true);
      return Pair.create(name, filter);
    }
    else {
      return new Pair<String, String>(null, null);
    }
  }

  @Nullable
  private RunnerAndConfigurationSettings createRunRSpecScriptTestsConf(Project project,
                                                                       @NotNull VirtualFile file,
                                                                       PsiElement element,
                                                                       @NotNull Location location,
                                                                       @Nullable String testName,
                                                                       @Nullable String exampleNameFilter) {
    // A file outside every module yields null, so no configuration is created.
    final Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) return null;

    String name = createConfName(file, testName, module);
    final RunManager runManager = RunManager.getInstance(project);
    final RunnerAndConfigurationSettings settings =
      runManager.createRunConfiguration(name, getConfigurationFactory());
    // Both casts rely on the factory of the type passed in the constructor producing
    // RSpecRunConfiguration instances.
    AbstractRubyRunConfiguration configuration = (AbstractRubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    // Leaves a working directory the user already defined unchanged.
    RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(file, configuration, module);

    RSpecRunConfiguration rspecConfig = (RSpecRunConfiguration)configuration;
    rspecConfig.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
    rspecConfig.setTestScriptPath(file.getPath());
    rspecConfig.setExampleNameFilter(exampleNameFilter);
    RunConfigurationUtil.setupRubyArgs(rspecConfig, RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS));
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.RSPEC, rspecConfig);
    RunConfigurationUtil.setRailsDefaultTestEnvironment(rspecConfig, module);
    JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(rspecConfig);

    // Runs after all defaults are set, so extensions receive the fully filled configuration
    // together with the original location.
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(rspecConfig, location);

    // Set only on this success path, after the settings are complete.
    sourceElement = element;
    return settings;
  }

  private static String createConfName(@NotNull VirtualFile file, @Nullable String testName, @NotNull Module module) {
    // With a non-empty testName the name is built from it and the module name; with null or "" it
    // falls back to the file name without extension, so foo_spec.rb gives foo_spec.
    if (StringUtil.isNotEmpty(testName)) {
      return RBundle.message("rspec.run.configuration.test.run.test.default.name", testName, module.getName());
    }
    return RBundle.message(
      "rspec.run.configuration.test.run.script.default.name", file.getNameWithoutExtension(), module.getName()
    );
  }

  /**
   * Returns PREFERED whatever object is passed, so the argument plays no part in the result.
   */
  public int compareTo(@NotNull final Object o) {
    return PREFERED;
  }
}

/*
 * Builds Test::Unit and minitest run configurations from an editor location, and finds existing
 * configurations that match one. createConfigurationByElement(Location) finds the test file and
 * checks that the module has Ruby support and no RubyMotion support. It then sorts the caret's
 * covering scope into a whole-script run or a single-test run and creates settings through
 * RunManager. Last, it sets the working directory and test parameters and runs the configuration
 * extensions. findExistingByElement builds that candidate lazily and compares it with existing
 * configurations for the same script path. The sourceElement field keeps the PSI element of the
 * last successful creation.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class TestUnitRunConfigurationProducer extends RuntimeConfigurationProducer {

    /**
     * Ruby's -I option adds the test folder to the load path. determineAndSetWorkingDir appends it
     * for files under the Rails unit test root.
     */
    public static final String TESTUNIT_FOLDER_LOADPATH_ARG = "-Itest";
    /**
     * Null until a creation succeeds; it is written only at the end of a successful
     * createConfigurationByElement(Location), so a later call that returns null leaves the
     * previous element here.
     */
    private PsiElement sourceElement;

    public TestUnitRunConfigurationProducer() {
        super(TestUnitRunConfigurationType.getInstance());
    }

    public PsiElement getSourceElement() {
        return sourceElement;
    }

    /**
     * Returns the first existing RTestUnitRunConfiguration with the same script path whose type,
     * and for single tests the method name, equal those of the configuration this location would
     * produce; configurations of other kinds and folder runs never match.
     */
    @Override
    protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                   @NotNull final List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                   final ConfigurationContext context) {
        final VirtualFile file = findTestFile(location);
        if (file == null) {
            return null;
        }

        final String path = file.getPath();

        // The candidate is computed at most once, and only after an existing configuration passes
        // the path and folder checks; computing it also updates sourceElement as a side effect.
        final NullableLazyValue<RunnerAndConfigurationSettings> lazyConfiguration = new NullableLazyValue<RunnerAndConfigurationSettings>() {
            @Override
            protected RunnerAndConfigurationSettings compute() {
                return createConfigurationByElement(location);
            }
        };

        for (RunnerAndConfigurationSettings existingConfiguration : existingConfigurations) {
            final RunConfiguration existingRC = existingConfiguration.getConfiguration();
            if (!(existingRC instanceof RTestUnitRunConfiguration)) continue;
            final RTestUnitRunConfiguration rRC = (RTestUnitRunConfiguration) existingRC;

            if (!path.equals(rRC.getTestScriptPath())) continue;

            final AbstractRubyTestsRunConfigurationParams.TestType type = rRC.getTestType();
            if (type == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) continue;

            final RunnerAndConfigurationSettings configuration = lazyConfiguration.getValue();
            // If the location cannot produce a configuration, no existing one can match, so the
            // search ends at once instead of trying the remaining entries.
            if (configuration == null) return null;
            final RTestUnitRunConfiguration settings = (RTestUnitRunConfiguration) configuration.getConfiguration();
            if (settings == null) return null;

            AbstractRubyTestsRunConfigurationParams.TestType testScriptType = settings.getTestType();
            // For example, an existing single-test configuration for user_test.rb is skipped when
            // the caret sits outside any test and would yield a whole-script run.
            if (testScriptType != type) continue;

            // Only script and single-test runs are matched here; any other type falls out of the
            // switch and the loop moves on.
            switch (testScriptType) {
                case TEST_SCRIPT:
                    return existingConfiguration;
                case TEST_METHOD:
                    String testMethodName1 = settings.getTestMethodName();
                    String testMethodName2 = rRC.getTestMethodName();
                    // Null-tolerant equality, so two configurations that both lack a method name
                    // also count as the same test.
                    if (testMethodName1 == null ? testMethodName2 == null : testMethodName1.equals(testMethodName2)) {
                        return existingConfiguration;
                    }
            }
        }
        return null;
    }

    @Override
    protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location, final ConfigurationContext context) {
        // The context is not used; the result depends only on the location.
        return createConfigurationByElement(location);
    }

    /**
     * Returns null when the location is not a valid test file, the module lacks Ruby support or
     * uses RubyMotion, or no test type can be worked out for the caret's scope.
     */
    @Nullable
    protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location) {
        final VirtualFile file = findTestFile(location);
        if (file == null) {
            return null;
        }

        final PsiElement psiElement = location.getPsiElement();

        final RFile scriptFile = RubyPsiUtil.getInstance().getRFile(psiElement);
        if (scriptFile == null) {
            return null;
        }

        final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
        if (!RModuleUtil.getInstance().hasRubySupport(module)) return null;
        if (RubyMotionUtil.getInstance().hasRubyMotionSupport(module)) return null;

        // Starts as the file name without extension, e.g. "user_test" for user_test.rb; the class,
        // method and spec branches below may replace it with a test or class name.
        String testScriptName = file.getNameWithoutExtension();
        AbstractRubyTestsRunConfigurationParams.TestType type = null;
        String methodName = null;

        //now we may configure run/debug for methods and classes
        RPsiElement coveringScope = RubyPsiUtil.getInstance().getCoveringRPsiElement(psiElement);
        if (coveringScope == null) return null;

        // A scope that is not itself a container, such as a statement, is lifted to its enclosing
        // container so the class and method checks below can apply.
        final RContainer coveringContainer;
        if (coveringScope instanceof RContainer) {
            coveringContainer = (RContainer) coveringScope;
        } else {
            coveringContainer = coveringScope.getParentContainer();
        }

        if (coveringContainer instanceof RClass) {
            final RClass upperClass = RubyPsiUtil.getInstance().getContainingUpperRClass(coveringContainer);

            // If the enclosing class is not test-case-like, type stays null and the check after
            // the branches returns null.
            if (upperClass != null && RTestUnitUtil.isUnitTestCaseLikeClass(upperClass)) {
                final String className = RTestUnitUtil.getSimpleTestClassQualifiedName(upperClass);
                // Without a resolvable class name, the whole script is run.
                if (className == null) {
                    type = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;
                } else {
                    // Refs carry the current values in and the helper's three results back out.
                    Ref<String> testScriptNameRef = new Ref<String>(testScriptName);
                    Ref<String> methodNameRef = new Ref<String>(methodName);
                    Ref<AbstractRubyTestsRunConfigurationParams.TestType> typeRef = new Ref<AbstractRubyTestsRunConfigurationParams.TestType>(type);
                    determineParamsForLocationsInClass(className, coveringScope,
                            testScriptNameRef, methodNameRef, typeRef);

                    testScriptName = testScriptNameRef.get();
                    methodName = methodNameRef.get();
                    type = typeRef.get();
                }
            }
        } else if (coveringContainer instanceof RMethod) {
            final RClass upperClass = RubyPsiUtil.getInstance().getContainingUpperRClass(coveringContainer);

            String rMethodName = coveringContainer.getName();
            // The method name is kept even when the result turns out to be a whole-script run;
            // initUnitTestConfiguration stores it only for single tests.
            methodName = rMethodName;

            // A method in a class that is not test-case-like leaves type null, so no configuration
            // is produced.
            if (upperClass != null && RTestUnitUtil.isUnitTestCaseLikeClass(upperClass)) {
                final String className = RTestUnitUtil.getSimpleTestClassQualifiedName(upperClass);
                if (className == null) {
                    type = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;
                } else {
                    Ref<String> testScriptNameRef = new Ref<String>(testScriptName);
                    Ref<AbstractRubyTestsRunConfigurationParams.TestType> typeRef = new Ref<AbstractRubyTestsRunConfigurationParams.TestType>(type);
                    determineParamsForLocationsInMethod(className, rMethodName, coveringContainer, upperClass, testScriptNameRef, typeRef);

                    testScriptName = testScriptNameRef.get();
                    type = typeRef.get();
                    if (type == null) {
                        return null;
                    }
                }
            }
        } else if (TestUnitUtil.isInMiniTestSpecExampleOrGroupRegion(coveringScope)) {
            // For a top-level minitest spec, the name becomes the description plus the file name,
            // e.g. "User#save (user_spec.rb)". The second element is stored as the method name.
            final Pair<String, String> descriptionToMethodNamePair = TestUnitUtil.determineCurrentTestNameAndFilterByMiniTestClosure(coveringScope);
            if (descriptionToMethodNamePair != null) {
                testScriptName = descriptionToMethodNamePair.first + " (" + coveringScope.getContainingFile().getName() + ")";
                methodName = descriptionToMethodNamePair.second;
                type = AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD;
            } else {
                type = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;
            }
        } else if (!(RTestUnitUtil.containsTestCaseLikeClasses(scriptFile)
                || RTestUnitUtil.containsToplevelMinitestExampleGroups(scriptFile))) {
            return null;
        } else {
            type = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;
        }

        if (type == null) return null;

        final String confName;
        // Both names come from the resource bundle, filled with the script or test name and the
        // module name; only the message key differs by type.
        if (type == AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT) {
            confName = RBundle.message("run.configuration.test.run.script.default.name", testScriptName, module.getName());
        } else {
            confName = RBundle.message("run.configuration.test.run.test.default.name", testScriptName, module.getName());
        }

        final RunManager runManager = RunManager.getInstance(location.getProject());
        final RunnerAndConfigurationSettings settings = runManager.createRunConfiguration(confName, getConfigurationFactory());

        // The cast relies on this producer's factory creating Ruby run configurations;
        // initUnitTestConfiguration casts further to RTestUnitRunConfiguration.
        final AbstractRubyRunConfiguration conf = (AbstractRubyRunConfiguration) settings.getConfiguration();
        conf.setModule(module);

        // This runs on the fresh configuration before the test parameters are set. It may already
        // append the test load path argument to the Ruby arguments.
        determineAndSetWorkingDir(file, conf, module);

        initUnitTestConfiguration(file, type, methodName, conf, module);

        //run extension manager
        RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(conf, location);

        // Recorded last, so only a configuration that was fully built updates the source element.
        this.sourceElement = psiElement;

        return settings;
    }

    @Nullable
    private static VirtualFile findTestFile(final Location location) {
        final PsiElement psiElement = location.getPsiElement();

        final RFile scriptFile = RubyPsiUtil.getInstance().getRFile(psiElement);
        if (scriptFile == null) return null;
        if (location.getVirtualFile() == null) return null;

        VirtualFile file = scriptFile.getVirtualFile();
        // A Ruby PSI file reached from a location with a virtual file is expected to have one
        // itself.
        assert file != null;

        if (!TestUnitUtil.isFileWithValidTestUnitFileName(file)) return null;
        return file;
    }

    /**
     * A single test is chosen only when the method sits directly in the test class and has a valid
     * test name and is not a singleton method. Otherwise the whole class runs under the class
     * name. For example, def test_login directly in UserTest gives a single test named test_login,
     * while a helper method or a method of a nested class gives a script run named UserTest.
     */
    private static void determineParamsForLocationsInMethod(@NotNull final String className,
                                                            @NotNull final String rMethodName,
                                                            @NotNull final RContainer coveringContainer,
                                                            @NotNull final RClass upperClass,
                                                            @NotNull final Ref<String> testScriptNameRef,
                                                            @NotNull final Ref<AbstractRubyTestsRunConfigurationParams.TestType> typeRef) {
        if (upperClass == coveringContainer.getParentContainer() &&
                RTestUnitUtil.hasValidTestNameAndNotSingleton((RMethod) coveringContainer)) {
            typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
            testScriptNameRef.set(rMethodName);
        } else {
            testScriptNameRef.set(className);
            typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
        }
    }

    /**
     * Public so other producers can reuse it. For a file under the Rails unit test root, it uses
     * the Rails application directory and adds the test load path to the Ruby arguments; otherwise
     * it uses the file's own directory.
     */
    public static void determineAndSetWorkingDir(@NotNull final VirtualFile fileOrDir,
                                                 @NotNull final AbstractRubyRunConfiguration conf,
                                                 @NotNull final Module module) {
        //keep a working directory that is already set
        if (!StringUtil.isEmptyOrSpaces(conf.getWorkingDirectory())) return;

        final VirtualFile workingDirFile;
        // A directory is used as is; for a file its parent is taken, which can be null for a file
        // at a root.
        if (fileOrDir.isDirectory()) {
            workingDirFile = fileOrDir;
        } else {
            workingDirFile = fileOrDir.getParent();
        }

        final String workingDir;
        if (RailsFacetUtil.hasRailsSupport(module)) {
            final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
            // Rails support on the module is taken to imply configured application paths.
            assert railsAppPaths != null;
            String testUnitRootUrl = railsAppPaths.getTestsStdUnitRootURL();

            // A plain URL prefix comparison decides whether the file lies under the Rails unit
            // test root.
            if (fileOrDir.getUrl().startsWith(testUnitRootUrl)) {
                //tests under the rails unit test root run in the rails application directory
                workingDir = VfsUtilCore.urlToPath(RailsFacetUtil.getRailsAppHomeDirPath(module));
                final String rubyArgs = conf.getRubyArgs();
                // Existing arguments keep their place: "-w" becomes "-w -Itest", and empty
                // arguments become just "-Itest".
                conf.setRubyArgs(StringUtil.isEmpty(rubyArgs) ? TESTUNIT_FOLDER_LOADPATH_ARG : (rubyArgs + " " + TESTUNIT_FOLDER_LOADPATH_ARG));
            } else {
                // When there is no parent directory, the Rails application home path is used
                // instead.
                workingDir = workingDirFile != null
                        ? workingDirFile.getPath()
                        : RailsFacetUtil.getRailsAppHomeDirPath(module);
            }
        } else {
            // Outside Rails, a missing parent leaves the working directory null.
            workingDir = workingDirFile != null ? workingDirFile.getPath() : null;
        }

        conf.setWorkingDirectory(workingDir);
    }

    /**
     * Checks are tried in a fixed order: a Shoulda context, an ActiveSupport test closure, a
     * minitest spec block, and last the whole class as a script. The first that applies sets all
     * results.
     */
    private static void determineParamsForLocationsInClass(@NotNull final String className,
                                                           @NotNull final RPsiElement rPsiElement,
                                                           @NotNull final Ref<String> testScriptNameRef,
                                                           @NotNull final Ref<String> methodNameRef,
                                                           @NotNull final Ref<AbstractRubyTestsRunConfigurationParams.TestType> typeRef) {
        if (ShouldaUtil.isProbablyInCoveringTestScopeRegion(rPsiElement)) {
            final String shouldaDescription = ShouldaUtil.determineCurrentExampleName(rPsiElement);
            final String methodName = ShouldaUtil.determineCurrentExampleTUnitName(rPsiElement);
            // Both the Shoulda description and the generated test name are needed. If either is
            // missing, the ActiveSupport and minitest checks still get their turn.
            if (shouldaDescription != null && methodName != null) {
                methodNameRef.set(methodName);
                testScriptNameRef.set(shouldaDescription);
                typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
                return;
            }
        }

        if (TestUnitUtil.isInActiveSupportTestClosureRegion(rPsiElement)) {
            methodNameRef.set(TestUnitUtil.determineCurrentTestNameByTestClosure(rPsiElement));
            // For an ActiveSupport test block, the configuration is named after the test name
            // resolved from the closure.
            testScriptNameRef.set(methodNameRef.get());
            typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
        } else if (TestUnitUtil.isInMiniTestSpecExampleOrGroupRegion(rPsiElement)) {
            final Pair<String, String> descriptionToMethodNamePair = TestUnitUtil.determineCurrentTestNameAndFilterByMiniTestClosure(rPsiElement);
            methodNameRef.set(descriptionToMethodNamePair != null ? descriptionToMethodNamePair.second : null);
            testScriptNameRef.set(descriptionToMethodNamePair != null ? descriptionToMethodNamePair.first : null);
            typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
        } else {
            testScriptNameRef.set(className);
            typeRef.set(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
        }
    }

    /**
     * Fills a configuration already created for the given module. It sets the type, script path
     * and Ruby sync-IO arguments, the method name for single tests, and the Rails, preload and
     * JRuby settings.
     */
    private static void initUnitTestConfiguration(final VirtualFile file,
                                                  final AbstractRubyTestsRunConfigurationParams.TestType type,
                                                  @Nullable final String methodName,
                                                  final AbstractRubyRunConfiguration conf,
                                                  @NotNull final Module module) {
        //setup conf
        final RTestUnitRunConfiguration testConf = (RTestUnitRunConfiguration) conf;
        // Callers return early on a null type, so only a known test type reaches this point.
        assert type != null;
        testConf.setTestType(type);
        testConf.setTestScriptPath(file.getPath());
        String args = RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS);
        RunConfigurationUtil.setupRubyArgs(testConf, args);

        // Only single-test runs record a method name, so script runs keep no leftover name.
        switch (type) {
            case TEST_SCRIPT:
                break;
            case TEST_METHOD:
                testConf.setTestMethodName(methodName);
                break;
            default:
                break;
        }

        // The Rails test environment and any running preload servers are applied after the test
        // fields. The JRuby ObjectSpace option is set last.
        RunConfigurationUtil.setRailsDefaultTestEnvironment(testConf, module);
        PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, testConf);

        //set proper object space setting
        JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(testConf);
    }

    @Override
    public int compareTo(@NotNull final Object o) {
        return -1;
    }
}

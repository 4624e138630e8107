/*
 * Tests that each registered run configuration producer makes the expected configuration from a
 * place in a real project and then finds it again. Each test first calls start, which writes the
 * given files into a fresh temporary folder, opens it with a launcher and gives the project's
 * first module a Ruby SDK at the suggested home. The test then picks a PSI element with at, looks
 * up the producer with producer, and lets produce create, register and re-find the configuration
 * before checking its fields. The launcher and SDK are shared through fields, and stop releases
 * both after every test.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.ruby.rack.run.RackRunConfiguration;
import org.jetbrains.plugins.ruby.rack.run.RackRunConfigurationProducer;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfigurationProducer;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.testing.rspec.run.AllSpecsInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.testing.rspec.run.RSpecRunConfiguration;
import org.jetbrains.plugins.ruby.testing.rspec.run.RSpecScriptTestsConfigurationProducer;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.AllTestsInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunConfiguration;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitRunConfigurationProducer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * The registered run configuration producers: each makes a configuration from a context in the project and then
 * finds it again among the project's configurations.
 */
public class RunConfigurationProducersTest {
  /**
   * A new root folder for each test; start writes the test's files here and opens it as the
   * project.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set by start; at, producer and produce all read it, so none of them can run before start.
   */
  private Launcher launcher;
  private Sdk sdk;

  /**
   * Takes the SDK out of the global table first, so the next test starts without it. Then disposes
   * the project before the application that owns it.
   */
  @After
  public void stop() {
    ProjectJdkTable.getInstance().removeJdk(sdk);
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /**
   * The arguments alternate path and text, so start("config.ru", "run App\n") writes one file; an
   * odd count fails at pathsAndTexts[i + 1]. The files are written before the launcher starts, so
   * the project opens with them already in place.
   */
  private void start(String... pathsAndTexts) throws Exception {
    for (int i = 0; i < pathsAndTexts.length; i += 2) {
      final File file = new File(folder.getRoot(), pathsAndTexts[i]);
      // Parent folders such as test/ or db/migrate/ are created when missing, and the test fails
      // if that is not possible.
      assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
      Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
    }
    launcher = Launcher.start(folder.getRoot());
    final String home = RubySdkType.getInstance().suggestHomePath();
    sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    // The SDK must be in the global table before it is set on the module; modules 0 assumes the
    // opened folder gives at least one module.
    ProjectJdkTable.getInstance().addJdk(sdk);
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(ModuleManager.getInstance(launcher.getProject()).getModules()[0])).setSdk(sdk);
  }

  /**
   * Returns the directory's PSI for a folder and ignores the offset. For a file it returns the
   * leaf element at the offset in its Ruby tree.
   */
  private PsiElement at(String path, int offset) throws Exception {
    final VirtualFile file = launcher.getProject().getBaseDir().findFileByRelativePath(path);
    final PsiManager manager = PsiManager.getInstance(launcher.getProject());
    if (file.isDirectory()) return manager.findDirectory(file);
    // the file's tree as the host reads it: config.ru and script/rails are Ruby too
    final PsiFile psiFile = manager.findFile(file);
    assertTrue(path, psiFile instanceof RFile);
    return psiFile.findElementAt(offset);
  }

  /**
   * Goes through every runConfigurationProducer extension and keeps the last one of the class. It
   * returns null when there is none, and produce then fails on the null.
   */
  private RuntimeConfigurationProducer producer(Class<? extends RuntimeConfigurationProducer> producerClass) {
    RuntimeConfigurationProducer producer = null;
    for (Object each : launcher.getApplication().getExtensions("com.intellij.runConfigurationProducer")) {
      if (producerClass.isInstance(each)) producer = (RuntimeConfigurationProducer)each;
    }
    return producer;
  }

  /** The configuration the registered producer of the class makes at the element, checked to be found again. */
  private RunConfiguration produce(Class<? extends RuntimeConfigurationProducer> producerClass, PsiElement element) {
    final RuntimeConfigurationProducer producer = producer(producerClass);
    // The context is built from the element alone; the location that both the create and the find
    // calls use comes from it.
    final ConfigurationContext context = new ConfigurationContext(element);
    final Location location = context.getLocation();
    final RuntimeConfigurationProducer made = producer.createProducer(location, context);
    // Nothing may match before the new settings are added, so the following assertSame proves that
    // the find matches exactly the newly added settings.
    assertNull(producer.findExistingConfiguration(location, context));
    RunManager.getInstance(launcher.getProject()).addConfiguration(made.getConfiguration());
    assertSame(made.getConfiguration(), producer.findExistingConfiguration(location, context));
    // made.getConfiguration() holds the settings; the second getConfiguration() unwraps the run
    // configuration inside them for the casts in the tests.
    return made.getConfiguration().getConfiguration();
  }

  @Test
  public void rackupConfig() throws Exception {
    start("config.ru", "run App\n");
    // Offset 0 is the start of config.ru; both the name and the rackup path come out as the bare
    // file name.
    final RackRunConfiguration configuration = (RackRunConfiguration)produce(RackRunConfigurationProducer.class, at("config.ru", 0));
    assertEquals("config.ru", configuration.getName());
    assertEquals("config.ru", configuration.getRackupConfig());
  }

  @Test
  public void testMethod() throws Exception {
    start("test/foo_test.rb", "class FooTest < Test::Unit::TestCase\n  def test_a\n  end\nend\n");
    // The first line "class FooTest < Test::Unit::TestCase\n" takes offsets 0 to 36, and "  def "
    // takes 37 to 42. Offset 45 therefore falls inside test_a, which makes this a single-method
    // configuration.
    final RTestUnitRunConfiguration configuration = (RTestUnitRunConfiguration)produce(TestUnitRunConfigurationProducer.class, at("test/foo_test.rb", 45));
    assertEquals("test_a", configuration.getTestMethodName());
    assertEquals(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD, configuration.getTestType());
  }

  @Test
  public void minitestSpecExampleWithParenthesesIsMatchedLiterally() throws Exception {
    start("test/calc_test.rb", "describe 'Calc' do\n  it 'adds (two)' do\n    a\n  end\nend\n");
    // "describe 'Calc' do\n" takes 0 to 18 and "  it 'adds (two)' do\n" takes 19 to 39. Offset 44
    // is the body line's a, inside the example.
    final RTestUnitRunConfiguration configuration = (RTestUnitRunConfiguration)produce(TestUnitRunConfigurationProducer.class, at("test/calc_test.rb", 44));
    // The method name is a slash-delimited pattern: \d+ stands for the generated test number, and
    // the parentheses are escaped so they match literally.
    assertEquals("/test_\\d+_adds \\(two\\)/", configuration.getTestMethodName());
  }

  @Test
  public void allTestsInFolder() throws Exception {
    start("test/foo_test.rb", "class FooTest < Test::Unit::TestCase\nend\n");
    // A directory element yields a configuration that runs the whole folder, stored as the
    // absolute path of test.
    final RTestUnitRunConfiguration configuration = (RTestUnitRunConfiguration)produce(AllTestsInFolderRunConfigurationProducer.class, at("test", 0));
    assertEquals(new File(folder.getRoot(), "test").getPath(), configuration.getTestsFolderPath());
    assertEquals(AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER, configuration.getTestType());
  }

  @Test
  public void specExample() throws Exception {
    start("spec/foo_spec.rb", "describe Foo do\n  it 'works' do\n    a\n  end\nend\n");
    // "describe Foo do\n" takes 0 to 15 and "  it 'works' do\n" takes 16 to 31. Offset 34 is in
    // the indentation of the example body, and the filter joins the group and example names.
    final RSpecRunConfiguration configuration = (RSpecRunConfiguration)produce(RSpecScriptTestsConfigurationProducer.class, at("spec/foo_spec.rb", 34));
    assertEquals(new File(folder.getRoot(), "spec/foo_spec.rb").getPath(), configuration.getTestScriptPath());
    assertEquals("Foo works", configuration.getExampleNameFilter());
  }

  /**
   * The timeout is long because this test starts a real rspec process with the machine's Ruby.
   */
  @Test(timeout = 120000)
  public void allSpecsInFolderRunWithTheInstalledRspec() throws Exception {
    start("spec/calc_spec.rb", "describe 'Calc' do\n  it('adds') { expect(1 + 1).to eq(2) }\nend\n");
    final RSpecRunConfiguration configuration = (RSpecRunConfiguration)produce(AllSpecsInFolderRunConfigurationProducer.class, at("spec", 0));
    assertEquals(new File(folder.getRoot(), "spec").getPath(), configuration.getTestsFolderPath());
    // Runs the first settings in the run manager, expected to be the ones produce just added.
    final RunContentDescriptor descriptor = RubyTestHelper.run(launcher, RunManager.getInstance(launcher.getProject()).getAllSettings().get(0));
    // The console text is the failure message, so a failed run shows rspec's own output.
    assertTrue(RubyTestHelper.consoleText(descriptor), RubyTestHelper.consoleText(descriptor).contains("1 example, 0 failures"));
  }

  @Test
  public void migrationIsNoScriptToRun() throws Exception {
    start("db/migrate/001_create_posts.rb", "class CreatePosts < ActiveRecord::Migration\nend\n", "script/run.rb", "puts 1\n");
    // The Rails facet on the module is what makes the plain Ruby producer treat a file under
    // db/migrate differently.
    FacetManager.getInstance(ModuleManager.getInstance(launcher.getProject()).getModules()[0]).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    final ConfigurationContext migration = new ConfigurationContext(at("db/migrate/001_create_posts.rb", 0));
    // Calls createProducer directly rather than produce, because produce would register and look
    // up a configuration that is null here.
    assertNull(producer(RubyRunConfigurationProducer.class).createProducer(migration.getLocation(), migration).getConfiguration());
    // The plain script still gets a configuration, named after the file without .rb.
    assertEquals("run", produce(RubyRunConfigurationProducer.class, at("script/run.rb", 0)).getName());
  }

  @Test
  public void railsServerOfItsScript() throws Exception {
    start("script/rails", "#!/usr/bin/env ruby\nputs 1\n", "config/environment.rb", "a = 1\n");
    final Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    // Built by hand from the Rails server type's first factory and tied to the module, so the
    // producer has an existing configuration to match.
    final RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
      .createRunConfiguration("rails", RailsServerRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    ((RailsServerRunConfiguration)settings.getConfiguration()).setModule(module);
    RunManager.getInstance(launcher.getProject()).addConfiguration(settings);
    final ConfigurationContext script = new ConfigurationContext(at("script/rails", 0));
    // At script/rails the producer returns the settings added by hand; at any other Ruby file such
    // as config/environment.rb it returns null.
    assertSame(settings, producer(RailsServerRunConfigurationProducer.class).findExistingConfiguration(script.getLocation(), script));
    final ConfigurationContext other = new ConfigurationContext(at("config/environment.rb", 0));
    assertNull(producer(RailsServerRunConfigurationProducer.class).findExistingConfiguration(other.getLocation(), other));
  }
}

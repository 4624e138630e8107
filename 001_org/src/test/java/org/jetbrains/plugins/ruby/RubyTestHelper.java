package org.jetbrains.plugins.ruby;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

import javax.swing.AbstractButton;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Set-up that the tests share: files of a project folder, the project's module (as a Rails one), the Ruby of
 * this machine as its SDK, running a configuration as the run action does, and finding a component of a form.
 */
public final class RubyTestHelper {
  private RubyTestHelper() {
  }

  /**
   * Writes the file at the path under the folder, making its folders.
   */
  public static void write(File root, String path, String text) throws Exception {
    File file = new File(root, path);
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.writeString(file.toPath(), text);
  }

  /**
   * Writes the module file of the project folder (NAME.iml in it), declaring the Rails facet with its
   * application at the folder, as the host reads it when the project opens.
   */
  public static void writeRailsModuleFile(File root) throws Exception {
    write(root, root.getName() + ".iml", "<module type=\"RUBY_MODULE\" version=\"4\"><component name=\"FacetManager\">" +
          "<facet type=\"ruby_on_rails\" name=\"Ruby on Rails\"><configuration><option name=\"RAILS_APPLICATION_HOME_URL\" value=\"file://" +
          root.getPath() + "\"/></configuration></facet></component></module>\n");
  }

  public static Module module(Launcher launcher) {
    return ModuleManager.getInstance(launcher.getProject()).getModules()[0];
  }

  /**
   * The project's module with the Rails facet added.
   */
  public static Module railsModule(Launcher launcher) {
    Module module = module(launcher);
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    return module;
  }

  /**
   * The Ruby of this machine as an SDK of the given version string, added to the SDK table (the test removes
   * it) and set as the SDK of the project's module.
   */
  public static ProjectJdkImpl addRubySdk(Launcher launcher, String version) {
    RubySdkType type = RubySdkType.getInstance();
    String home = type.suggestHomePath();
    ProjectJdkImpl sdk = new ProjectJdkImpl(type.suggestSdkName(null, home), type, home, version);
    ProjectJdkTable.getInstance().addJdk(sdk);
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module(launcher))).setSdk(sdk);
    return sdk;
  }

  public static ProjectJdkImpl addRubySdk(Launcher launcher) {
    return addRubySdk(launcher, null);
  }

  /**
   * Takes the SDK out of the SDK table and closes the application.
   */
  public static void dispose(Launcher launcher, Sdk sdk) {
    ProjectJdkTable.getInstance().removeJdk(sdk);
    launcher.getApplication().dispose();
  }

  /**
   * Starts the configuration with the program runner registered for it, as the run action does.
   */
  public static RunContentDescriptor start(Launcher launcher, RunnerAndConfigurationSettings settings) throws Exception {
    ProgramRunner runner = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, settings.getConfiguration())) runner = (ProgramRunner)extension;
    }
    assertNotNull(runner);
    return runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
  }

  /**
   * Runs the configuration to its end; it must end with 0.
   */
  public static RunContentDescriptor run(Launcher launcher, RunnerAndConfigurationSettings settings) throws Exception {
    RunContentDescriptor descriptor = start(launcher, settings);
    descriptor.getProcessHandler().waitFor();
    assertEquals(consoleText(descriptor), Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    return descriptor;
  }

  public static String consoleText(RunContentDescriptor descriptor) {
    return ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
  }

  /**
   * The first component of the type in the tree of the given one (itself first), a button only with the text
   * unless that is null.
   */
  public static <T extends Component> T find(Component component, Class<T> type, String text) {
    if (type.isInstance(component) && (text == null || text.equals(((AbstractButton)component).getText()))) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}

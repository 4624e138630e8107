/*
 * Turns a Ruby file under the caret or in the project view into a Ruby script run configuration,
 * or finds one that already runs it. findExistingByElement matches stored script paths against the
 * file's path. createConfigurationByElement asks registered script filters, builds settings
 * through RunManager, fills in module, working directory and script path, then lets extensions
 * adjust the result. The element that produced the last created configuration is kept in
 * sourceElement.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

public class RubyRunConfigurationProducer extends RuntimeConfigurationProducer {
  /**
   * Set only when createConfigurationByElement succeeds; stays null until then.
   */
  private PsiElement sourceElement;

  public RubyRunConfigurationProducer() {
    super(RubyRunConfigurationType.getInstance());
  }

  public PsiElement getSourceElement() {
    return sourceElement;
  }

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(Location location,
                                                                 @NotNull final List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                 ConfigurationContext context) {

    // Only Ruby files backed by a real virtual file can match; anything else returns null.
    final PsiFile psiFile = location.getPsiElement().getContainingFile();
    if ((psiFile == null) || !(psiFile instanceof RFileImpl)) {
      return null;
    }

    VirtualFile vScript = psiFile.getVirtualFile();
    if (vScript == null) {
      return null;
    }

    for (RunnerAndConfigurationSettings setting : existingConfigurations) {
      final RunConfiguration existingConfiguration = setting.getConfiguration();
      if (existingConfiguration instanceof RubyRunConfiguration) {
        final RubyRunConfiguration config = (RubyRunConfiguration)existingConfiguration;
        final String configFilePath = config.getScriptPath();
        // Both sides are trimmed, so a stored " /app/run.rb " matches the file /app/run.rb. The
        // first matching setting in list order wins.
        if (configFilePath.trim().equals(vScript.getPath().trim())) return setting;
      }
    }
    return null;
  }

  @Override
  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context) {
    final PsiFile psiFile = location.getPsiElement().getContainingFile();
    if (!(psiFile instanceof RFileImpl)) {
      return null;
    }

    // The module may be null. Filters are then skipped, and the configuration gets a null module.
    Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    // In a module (the filters are asked about the file in its module), a single refusing filter
    // vetoes creation. With no filters registered, the file is accepted.
    if (module != null) {
      final RunnableScriptFilter[] filters =
        (RunnableScriptFilter[])Extensions.getExtensions(RunnableScriptFilter.EP_NAME);

      for (final RunnableScriptFilter filter : filters) {
        if (!filter.isRunnableScript(psiFile, module)) return null;
      }
    }

    final VirtualFile vScript = psiFile.getVirtualFile();
    if (vScript == null) {
      return null;
    }
    // A script named server.rb yields a configuration named server.
    final String runConfigName = vScript.getNameWithoutExtension();
    RunnerAndConfigurationSettings runnerAndConfigurationSettings = RunManager.getInstance(location.getProject())
      .createRunConfiguration(runConfigName, getConfigurationFactory());
    AbstractRubyRunConfiguration conf = (AbstractRubyRunConfiguration)runnerAndConfigurationSettings.getConfiguration();
    conf.setModule(module);
    // A working directory that is already set and not blank is kept. Otherwise the script's parent
    // folder is used, for example /app for /app/run.rb.
    if (StringUtil.isEmptyOrSpaces(conf.getWorkingDirectory())) {
      VirtualFile vFile = vScript.getParent();
      conf.setWorkingDirectory(vFile != null ? vFile.getPath() : null);
    }
    applyScriptPath(vScript, conf);
    // Extensions run last, after module, directory and script path are filled in.
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(conf, location);
    sourceElement = location.getPsiElement();
    return runnerAndConfigurationSettings;
  }

  private static void applyScriptPath(final VirtualFile vScript, final AbstractRubyRunConfiguration conf) {
    // The cast requires that this producer's factory creates RubyRunConfiguration instances.
    final RubyRunConfiguration config = (RubyRunConfiguration) conf;
    config.setScriptPath(vScript.getPath());
  }

  public int compareTo(Object o) {
    // Returns -1 for any argument, so this producer always reports itself as ordered first.
    return -1;
  }
}

package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a configuration that runs all the tests of a folder, for a folder (of the project view), and finds the
 * project's configuration of its kind that already runs that folder.
 */
public abstract class AbstractAllInFolderRunConfigurationProducer extends RuntimeConfigurationProducer {
  private final Class<? extends RunConfiguration> myConfigurationClass;
  private PsiElement mySourceElement;

  protected AbstractAllInFolderRunConfigurationProducer(@NotNull final ConfigurationType configurationType,
                                                        @NotNull final Class<? extends RunConfiguration> configurationClass) {
    super(configurationType);
    myConfigurationClass = configurationClass;
  }

  /**
   * The folder whose tests the configuration runs.
   */
  protected abstract String getFolderPath(AbstractRubyTestsRunConfigurationParams configuration);

  @Nullable
  protected abstract RunnerAndConfigurationSettings createRunConfiguration(@NotNull PsiDirectory psiDirectory,
                                                                           @NotNull Location location);

  @Override
  public PsiElement getSourceElement() {
    return mySourceElement;
  }

  @Override
  protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location, final ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();
    if (!(element instanceof PsiDirectory)) return null;
    final RunnerAndConfigurationSettings settings = createRunConfiguration((PsiDirectory)element, location);
    if (settings != null) {
      mySourceElement = element;
    }
    return settings;
  }

  /**
   * A configuration of this producer's kind that runs all the tests of the location's folder.
   */
  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                 @NotNull final List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                 final ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();
    if (!(element instanceof PsiDirectory)) return null;
    final String path = ((PsiDirectory)element).getVirtualFile().getPath();
    for (RunnerAndConfigurationSettings settings : existingConfigurations) {
      final RunConfiguration configuration = settings.getConfiguration();
      if (!myConfigurationClass.isInstance(configuration)) continue;
      final AbstractRubyTestsRunConfigurationParams params = (AbstractRubyTestsRunConfigurationParams)configuration;
      if (params.getTestType() == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER && path.equals(getFolderPath(params))) {
        return settings;
      }
    }
    return null;
  }
}

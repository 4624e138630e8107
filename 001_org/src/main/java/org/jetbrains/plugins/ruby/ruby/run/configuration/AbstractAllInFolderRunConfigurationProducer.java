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
 * Makes a run configuration of all the tests in a folder for a folder chosen in the project, or finds the one of
 * that folder the project has: a configuration of the producer's class, of type ALL_IN_FOLDER, whose folder path
 * is the folder's.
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
   * The folder whose tests the configuration (of the producer's class) runs.
   */
  protected abstract String getFolderPath(AbstractRubyTestsRunConfigurationParams configuration);

  /**
   * A configuration running the tests of the folder; null when none can run there.
   */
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
    if (settings != null) mySourceElement = element;
    return settings;
  }

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                 @NotNull final List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                 final ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();
    if (!(element instanceof PsiDirectory)) return null;
    final String folderPath = ((PsiDirectory)element).getVirtualFile().getPath();
    for (RunnerAndConfigurationSettings settings : existingConfigurations) {
      final RunConfiguration configuration = settings.getConfiguration();
      if (!myConfigurationClass.isInstance(configuration)) continue;
      final AbstractRubyTestsRunConfigurationParams params = (AbstractRubyTestsRunConfigurationParams)configuration;
      if (params.getTestType() == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER &&
          folderPath.equals(getFolderPath(params))) {
        return settings;
      }
    }
    return null;
  }
}

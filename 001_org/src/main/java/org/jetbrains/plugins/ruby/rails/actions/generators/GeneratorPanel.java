package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a generator's dialog where its arguments and options are chosen.
 */
public interface GeneratorPanel {
  /**
   * Fills the panel from the options of the last run.
   */
  void initPanel(@NotNull GeneratorOptions options, @NotNull Module module);

  @NotNull
  JPanel getContent();

  /**
   * The generator's own options, shown apart from the arguments; null when it has none.
   */
  @Nullable
  JComponent getOptionsPanel();

  /**
   * The arguments of "rails generate NAME", options included.
   */
  @NotNull
  String getGeneratorArgs();

  /**
   * What must not be empty for the generator to run.
   */
  String getDataToValidate();

  @NotNull
  JComponent getPreferredFocusedComponent();

  /**
   * Keeps the choices in the options the panel was initialized with.
   */
  void saveSettings(Project project);

  /**
   * The Rails environment to run in; empty for the default one.
   */
  @NotNull
  String getEnvironment();
}

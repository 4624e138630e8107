/*
 * Shows and keeps the four option checkboxes and the environment choice that generator panels
 * share. initPanel has to run first: it fills the boxes from a GeneratorOptions object and loads
 * the module's environments into the combo box. After the dialog closes, getGeneratorArgs turns
 * the ticked boxes into command-line flags and getEnvironment gives the chosen environment.
 * saveSettings writes both back into the options object for the next run.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

/**
 * The options every generator has: pretend, force, skip, quiet, and the environment to run in.
 */
public class GeneratorsOptionsPane extends JPanel {
  @NonNls private static final String DEFAULT_ENVIRONMENT = "development";

  private final JCheckBox pretendBox = new JCheckBox(RBundle.message("dialog.generate.cb.pretend"));
  private final JCheckBox forceBox = new JCheckBox(RBundle.message("dialog.generate.cb.force"));
  private final JCheckBox skipBox = new JCheckBox(RBundle.message("dialog.generate.cb.skip"));
  private final JCheckBox quietBox = new JCheckBox(RBundle.message("dialog.generate.cb.quiet"));
  private final JComboBox environmentBox = new JComboBox();

  public GeneratorsOptionsPane() {
    // Zero rows with two columns lets the grid add rows as components come in, so the four
    // checkboxes fill two rows and the label sits left of the combo box in the third.
    super(new GridLayout(0, 2, 4, 4));
    add(pretendBox);
    add(forceBox);
    add(skipBox);
    add(quietBox);
    add(new JLabel(RBundle.message("dialog.generate.label.environment")));
    add(environmentBox);
  }

  /**
   * The environments are those of the module's Rails application; the one of the last run is
   * selected if it still exists, else development.
   */
  public void initPanel(@NotNull final GeneratorOptions options, @NotNull final Module module) {
    pretendBox.setSelected(options.PRETEND);
    forceBox.setSelected(options.FORCE);
    skipBox.setSelected(options.SKIP);
    quietBox.setSelected(options.QUIET);
    final String[] environments = RailsUtil.getAllEnvironments(module);
    environmentBox.setModel(new DefaultComboBoxModel(environments));
    // A null stored environment falls back to development; a name missing from the module's list
    // sets no selection, so a non-empty DefaultComboBoxModel keeps its first entry selected.
    final String environment = options.ENVIRONMENT != null ? options.ENVIRONMENT : DEFAULT_ENVIRONMENT;
    if (Arrays.asList(environments).contains(environment)) {
      environmentBox.setSelectedItem(environment);
    }
  }

  @NotNull
  public String getGeneratorArgs() {
    // Each ticked box adds a space and its flag, so pretend and quiet give " --pretend --quiet"
    // with a leading space; nothing ticked gives an empty string.
    final StringBuilder args = new StringBuilder();
    if (pretendBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.PRETEND.addTo(args);
    }
    if (forceBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.FORCE.addTo(args);
    }
    if (skipBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.SKIP.addTo(args);
    }
    if (quietBox.isSelected()) {
      GeneratorsUtil.GeneratorsCmdOption.QUIET.addTo(args);
    }
    return args.toString();
  }

  public void saveSettings(final Project project, @NotNull final GeneratorOptions options) {
    options.PRETEND = pretendBox.isSelected();
    options.FORCE = forceBox.isSelected();
    options.SKIP = skipBox.isSelected();
    options.QUIET = quietBox.isSelected();
    final Object environment = environmentBox.getSelectedItem();
    // An empty combo box has no selection, so null is stored, and initPanel later reads that as
    // development.
    options.ENVIRONMENT = environment != null ? environment.toString() : null;
  }

  @NotNull
  public String getEnvironment() {
    final Object environment = environmentBox.getSelectedItem();
    // With no selection this is empty, and SimpleGeneratorAction.run then sets no RAILS_ENV.
    return environment != null ? environment.toString() : "";
  }
}

/*
 * Helpers that work in pairs around an option panel. The init methods fill the combos and the
 * description pane. preselectVersionAndSetEnvironmentFrom then selects what an existing
 * configuration already uses. The apply methods write the choice back into an environment map or
 * into the configuration's params. A choice that means "none" removes the key instead of storing
 * an empty value.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;

/**
 * Fills and reads the widgets of the rake task option panels: the Rails environment (RAILS_ENV), the
 * migration version (VERSION, from the timestamps of db/migrate's files; the first entry, the latest, sets
 * none), the --trace option and the task's description.
 */
public class TaskUIUtil {
  @NonNls public static final String RAILS_ENV = "RAILS_ENV";
  @NonNls public static final String VERSION = "VERSION";
  @NonNls public static final String DEFAULT_RAILS_ENV = "development";
  @NonNls public static final String LATEST_VERSION = "<latest>";
  /**
   * Width limit, in pixels, for the description pane and the panel's minimum width.
   */
  private static final int MAX_DESCRIPTION_WIDTH = 400;

  private TaskUIUtil() {
  }

  public static void applyTraceOptionInfo(@NotNull final OptionTraceConfigurationParams conf, @NotNull final JCheckBox traceCheckBox) {
    conf.setOptionTrace(traceCheckBox.isSelected());
  }

  public static void setTraceOptionFromRunConfiguration(@NotNull final OptionTraceConfigurationParams conf,
                                                        @NotNull final JCheckBox traceCheckBox) {
    traceCheckBox.setSelected(conf.isOptionTraceEnabled());
  }

  /**
   * Selects the version and environment the configuration runs with (when the combos offer them).
   */
  public static void preselectVersionAndSetEnvironmentFrom(@NotNull final RakeRunConfiguration configuration,
                                                           @NotNull final JComboBox versionCombo, @NotNull final JComboBox railsEnvCombo) {
    // A key that is absent leaves its combo as the init method left it.
    final Map<String, String> envs = configuration.getEnvs();
    final String version = envs.get(VERSION);
    if (version != null) {
      // If the stored value is not among the items, such as the version of a migration file that
      // no longer exists, select changes nothing.
      select(versionCombo, version);
    }
    final String env = envs.get(RAILS_ENV);
    if (env != null) {
      select(railsEnvCombo, env);
    }
  }

  public static void applyTaskEnvironmentInfo(@NotNull final Map<String, String> envs, @NotNull final JComboBox railsEnvCombo) {
    final Object env = railsEnvCombo.getSelectedItem();
    // A null or empty selection removes RAILS_ENV, so no empty variable is passed to the run.
    if (env != null && !StringUtil.isEmpty(env.toString())) {
      envs.put(RAILS_ENV, env.toString());
    }
    else {
      envs.remove(RAILS_ENV);
    }
  }

  public static void applyMigrationVersionInfo(@NotNull final Map<String, String> envs, @NotNull final JComboBox versionCombo) {
    final Object version = versionCombo.getSelectedItem();
    // Choosing the latest entry, or having no selection, removes VERSION, so the task runs without
    // one.
    if (version != null && !LATEST_VERSION.equals(version)) {
      envs.put(VERSION, version.toString());
    }
    else {
      envs.remove(VERSION);
    }
  }

  public static void initTaskDescLabel_Component(@Nullable final String description, @NotNull final JTextPane descriptionPane) {
    descriptionPane.setText(StringUtil.notNullize(description));
  }

  /**
   * The module's Rails environments, development selected (the first one where there is none).
   */
  public static void initRailsEnvsCB_Component(@Nullable final String taskFullCmd, @NotNull final JComboBox railsEnvCombo,
                                               @NotNull final Module module) {
    // Cleared first so that calling init again does not add the environments twice.
    railsEnvCombo.removeAllItems();
    final String[] environments = RailsUtil.getAllEnvironments(module);
    for (String environment : environments) {
      railsEnvCombo.addItem(environment);
    }
    // The fallback entry means the combo is never empty.
    if (environments.length == 0) {
      railsEnvCombo.addItem(DEFAULT_RAILS_ENV);
    }
    // When the list has no "development", select does nothing and the combo keeps the first item
    // added, which a JComboBox selects by default.
    select(railsEnvCombo, DEFAULT_RAILS_ENV);
  }

  /**
   * The latest entry, then the versions of the migrations (their leading numbers), newest first.
   */
  public static void initRailsDBVersionCB_Component(@NotNull final Module module, @Nullable final String taskFullCmd,
                                                    @Nullable final VirtualFile rakeFilePath, @NotNull final JComboBox versionCombo) {
    versionCombo.removeAllItems();
    // The latest entry always sits at index 0, ahead of the sorted versions.
    versionCombo.addItem(LATEST_VERSION);
    final VirtualFile migrations = RailsUtil.getMigrationsRoot(module);
    final List<String> versions = new ArrayList<String>();
    if (migrations != null && migrations.isDirectory()) {
      for (VirtualFile file : migrations.getChildren()) {
        // Files for which no version is found are skipped.
        final String version = MigrationParser.getMigrationVersion(file);
        if (version != null) {
          versions.add(version);
        }
      }
    }
    // Descending string order; for timestamps of equal length this is also numeric, so
    // "20120101000000" comes before "20110101000000".
    Collections.sort(versions, Collections.reverseOrder());
    for (String version : versions) {
      versionCombo.addItem(version);
    }
    // The latest entry is selected on each init; preselectVersionAndSetEnvironmentFrom may change
    // it afterwards.
    versionCombo.setSelectedIndex(0);
  }

  /**
   * A long description wraps in a pane no wider than the limit, which the panel then takes as its least width.
   */
  public static void setPanelSizeRestrictions(@Nullable final String description, @NotNull final JTextPane descriptionPane,
                                              @NotNull final JComponent contentPanel) {
    final Dimension preferred = descriptionPane.getPreferredSize();
    // For a preferred width of 600, the pane is given a width of 400 and a very large height. The
    // text then wraps at 400, and the next getPreferredSize reports the wrapped height.
    if (preferred.width > MAX_DESCRIPTION_WIDTH) {
      descriptionPane.setSize(new Dimension(MAX_DESCRIPTION_WIDTH, Short.MAX_VALUE));
      descriptionPane.setPreferredSize(new Dimension(MAX_DESCRIPTION_WIDTH, descriptionPane.getPreferredSize().height));
    }
    // Uses the original preferred width, capped: 250 stays 250 and 600 becomes 400. The panel's
    // current minimum height is kept.
    contentPanel.setMinimumSize(new Dimension(Math.min(preferred.width, MAX_DESCRIPTION_WIDTH), contentPanel.getMinimumSize().height));
  }

  /**
   * Matches items with equals and selects the first match; with no match, the selection is left
   * unchanged.
   */
  private static void select(@NotNull final JComboBox combo, @NotNull final String value) {
    for (int i = 0; i < combo.getItemCount(); i++) {
      if (value.equals(combo.getItemAt(i))) {
        combo.setSelectedIndex(i);
        return;
      }
    }
  }
}

package org.jetbrains.plugins.ruby.ruby.run.configuration;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Picks which of several gems runs a configuration (e.g. "rspec" or "rspec-core" for specs); the common
 * editor is told the gem chosen.
 */
public class GemRunnerBasedParamsEditor {
  /**
   * What a gem's own part of the editor shows; the gems of a configuration may have none.
   */
  public interface Filter {
  }

  private final JPanel myMainPanel = new JPanel(new BorderLayout(4, 0));
  private final JComboBox myGems = new JComboBox();
  private final Map<String, Filter> myFilters;

  public GemRunnerBasedParamsEditor(@NotNull final List<String> gemNames, @Nullable final Map<String, Filter> filters,
                                    @NotNull final RubyCommonRunParamsEditor commonEditor) {
    myFilters = filters != null ? new HashMap<String, Filter>(filters) : new HashMap<String, Filter>();
    myGems.setModel(new DefaultComboBoxModel(gemNames.toArray()));
    myGems.addActionListener(e -> commonEditor.setGemName((String)myGems.getSelectedItem()));
    if (!gemNames.isEmpty()) commonEditor.setGemName(gemNames.get(0));
    myMainPanel.add(new JLabel(RBundle.message("run.configuration.gem.runner.label")), BorderLayout.WEST);
    myMainPanel.add(myGems, BorderLayout.CENTER);
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }
}

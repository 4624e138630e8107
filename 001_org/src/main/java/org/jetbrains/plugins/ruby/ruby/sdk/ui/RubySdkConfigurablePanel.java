/*
 * Builds a two-row settings form: a gems bin folder field with a folder browser, and a language
 * level combo box. The caller fills it through the setters and reads the user's choices back
 * through the getters. Call setLanguageLevels before setLanguageLevel, because replacing the model
 * drops the earlier selection.
 */
package org.jetbrains.plugins.ruby.ruby.sdk.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby part of an SDK's settings page: the folder gems install their executables in, and the language level
 * (chosen only where the interpreter supports more than one).
 */
public class RubySdkConfigurablePanel {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private final TextFieldWithBrowseButton myGemsBinFolder = new TextFieldWithBrowseButton();
  private final JComboBox myLanguageLevel = new JComboBox();

  public RubySdkConfigurablePanel() {
    // The chooser accepts one folder only, and its title is the same text as the row's label.
    myGemsBinFolder.addBrowseFolderListener(RBundle.message("sdk.configurable.gems.bin.folder"), null, null,
                                            FileChooserDescriptorFactory.createSingleFolderDescriptor());
    // One constraints object is reused for every cell. gridx stays RELATIVE, so each add goes into
    // the next column of the current gridy row.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    myPanel.add(new JLabel(RBundle.message("sdk.configurable.gems.bin.folder")), c);
    // Fill and weight are set after the label has been added, so only the text field stretches
    // across the row.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    myPanel.add(myGemsBinFolder, c);
    c.gridy = 1;
    // Reset here so the second row's label and combo keep their preferred widths.
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    myPanel.add(new JLabel(RBundle.message("sdk.configurable.language.level")), c);
    myPanel.add(myLanguageLevel, c);
  }

  @NotNull
  public JPanel getPanel() {
    return myPanel;
  }

  @NotNull
  public String getGemsBinFolder() {
    // Trimmed, so a field holding only blanks reads as an empty string.
    return myGemsBinFolder.getText().trim();
  }

  public void setGemsBinFolder(@Nullable final String folder) {
    // Null shows as an empty field, which getGemsBinFolder then returns as "".
    myGemsBinFolder.setText(folder != null ? folder : "");
  }

  /**
   * The levels to choose from; the choice is open only when there are several.
   */
  @SuppressWarnings("unchecked")
  public void setLanguageLevels(@NotNull final LanguageLevel[] levels) {
    // With zero levels or one level the combo is disabled. With zero levels, getLanguageLevel
    // returns null.
    myLanguageLevel.setModel(new DefaultComboBoxModel(levels));
    myLanguageLevel.setEnabled(levels.length > 1);
  }

  @Nullable
  public LanguageLevel getLanguageLevel() {
    return (LanguageLevel)myLanguageLevel.getSelectedItem();
  }

  public void setLanguageLevel(@Nullable final LanguageLevel level) {
    // The combo is not editable, so a level missing from the current model leaves the selection as
    // it is, while null clears it.
    myLanguageLevel.setSelectedItem(level);
  }
}

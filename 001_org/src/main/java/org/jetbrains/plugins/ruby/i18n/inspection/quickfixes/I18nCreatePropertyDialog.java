/*
 * A modal dialog that collects a locale, a key and a value for a new translation property. The
 * constructor first builds the panel, then fills the locale combo from the keys of localeEntries.
 * It preselects the locale last confirmed in this project and wires listeners so every edit or
 * selection change reruns refreshOkState. If a key is passed, the key field is locked and the user
 * types the value. With no key, the user types the key with completion from the dictionary and the
 * value field is read-only. On confirm, doOKAction stores the chosen locale for next time, and
 * callers read the results through getPropertyKey, getPropertyValue and getSelectedLocale.
 */
package org.jetbrains.plugins.ruby.i18n.inspection.quickfixes;

import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import icons.RubyIcons;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.namesValidator.I18nKeyNamesValidator;

public class I18nCreatePropertyDialog extends DialogWrapper{
  private JPanel myCenterPanel;
  private JTextField myValueField;
  private JComboBox myLocaleComboBox;
  private TextFieldWithAutoCompletion myKeyField;
  private final JComponent myPreferredFocusComponent;
  private static String savedLocale = null;
  private final Project project;
  private final Map<String, LocaleEntry> localeEntries;
  private final I18nDictionary dictionary;

  public I18nCreatePropertyDialog(@NotNull final Project project, @Nullable String key, @Nullable String value, Map<String, LocaleEntry> localeEntries, I18nDictionary dictionary) {
    super(project, true);
    this.project = project;
    this.localeEntries = localeEntries;
    this.dictionary = dictionary;

    // buildPanel creates myKeyField, myValueField and myLocaleComboBox, so it must run before any
    // of the code below touches them.
    buildPanel();

    setModal(true);
    setTitle(RBundle.message("inspection.rails.i18n.create.property"));

    final DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();

    for (String locale : this.localeEntries.keySet())
        comboBoxModel.addElement(locale);

    // This is the locale that doOKAction saved, stored per project under this class's name.
    String savedLocale = PropertiesComponent.getInstance(this.project).getValue(getClass().getName());
    // The saved locale is used only if it is still one of the offered entries. Otherwise the first
    // key in the map's iteration order is selected. An empty map leaves nothing selected, so
    // refreshOkState reports that no locale exists.
    if ((savedLocale != null) && this.localeEntries.containsKey(savedLocale))
      comboBoxModel.setSelectedItem(savedLocale);
    else
      for (String locale : this.localeEntries.keySet()) {
        comboBoxModel.setSelectedItem(locale);
        break;
      }

    myLocaleComboBox.setModel(comboBoxModel);
    myLocaleComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        refreshOkState();
      }
    });

    // A null key or value is shown as empty text.
    myKeyField.setText(key != null ? key : "");
    myValueField.setText(value != null ? value : "");

    // Only the editable text field gets a change listener. Locale changes are covered in both
    // modes by the combo listener above.
    if (key != null) {
      myPreferredFocusComponent = myValueField;

      myValueField.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent e) {
          refreshOkState();
        }
      });
      myKeyField.setEnabled(false);

    }
    else {
      myPreferredFocusComponent = myKeyField;

      // The key field is an editor-based completion field, so it takes the editor DocumentAdapter
      // rather than the Swing one used for the value field.
      myKeyField.getDocument().addDocumentListener(new com.intellij.openapi.editor.event.DocumentAdapter() {
        @Override
        public void documentChanged(com.intellij.openapi.editor.event.DocumentEvent e) {
          refreshOkState();
        }
      });

      myValueField.setEditable(false);
    }

    // Enter confirms the dialog unless a completion lookup is open
    new AnAction() {
      @Override
      public void actionPerformed(AnActionEvent e) {
        doOKAction();
      }

      @Override
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(LookupManager.getInstance(project).getActiveLookup() == null);
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, myCenterPanel);
    
    // init() builds the dialog from createCenterPanel. The refreshOkState call then sets the
    // initial error text and OK state before the user changes anything.
    init();
    refreshOkState();
  }


  /**
   * Runs three checks in order and stops at the first failure, which shows its error text and
   * disables OK: the key format, a selected locale, and the key not already being present in that
   * locale's entry. For example, picking a locale whose entry already has a record for the key
   * shows an error naming both.
   */
  private void refreshOkState() {
    final String key = getPropertyKey();
    if (!I18nKeyNamesValidator.isPossibleKeyName(key)) {
      setErrorText(RBundle.message("inspection.rails.i18n.wrong.property"));
      setOKActionEnabled(false);
      return;
    }

    String locale = getSelectedLocale();

    if (locale == null) {
      setErrorText(RBundle.message("inspection.rails.i18n.create.property.no.locale"));
      setOKActionEnabled(false);
      return;
    }
    
    // The get cannot miss here, because every combo item comes from the keys of localeEntries.
    PsiElement localeRecord = localeEntries.get(locale).getRecord(key);
    if (localeRecord != null) {
      setErrorText(RBundle.message("inspection.rails.i18n.locale.contains.property", locale, key));
      setOKActionEnabled(false);
      return;
    }

    setErrorText(null);
    setOKActionEnabled(true);
  }


  @Nullable
  protected JComponent createCenterPanel() {
    return myCenterPanel;
  }

  /**
   * The value field when a key was given, otherwise the key field.
   */
  public JComponent getPreferredFocusedComponent() {
    return myPreferredFocusComponent;
  }

  /**
   * This guard is needed because the Enter shortcut calls doOKAction directly, bypassing the
   * disabled state of the OK button.
   */
  protected void doOKAction() {
    if (!isOKActionEnabled()) {
      return;
    }
    super.doOKAction();
    // The locale is saved only after a confirmed OK. The constructor reads it back the next time
    // the dialog opens in this project.
    PropertiesComponent.getInstance(project).setValue(getClass().getName(), getSelectedLocale());
  }

  @NotNull
  protected Action[] createActions() {
    return new Action[] {getOKAction(), getCancelAction(), getHelpAction()};
  }

  protected void doHelpAction() {
    HelpManager.getInstance().invokeHelp("reference.create.property.dialog");
  }


  public String getPropertyKey() {
    // The text is trimmed, so both validation and the existing-record lookup see the key without
    // surrounding spaces.
    return myKeyField.getText().trim();
  }

  public String getPropertyValue() {
    return myValueField.getText().trim();
  }

  public String getSelectedLocale() {
    return (String) myLocaleComboBox.getSelectedItem();
  }

  private void createKeyField() {
    // Completion suggestions are all keys currently in the dictionary.
    myKeyField = TextFieldWithAutoCompletion.create(project, dictionary.getAllKeys(), RubyIcons.Ruby.Hash_key, false, null);
  }


  /**
   * Lays out a 4×2 grid with the locale combo in row 0, the key in row 1 and the value in row 2,
   * each next to its label. Row 3 holds a spacer that takes up the extra vertical space.
   */
  private void buildPanel() {
    createKeyField();
    myCenterPanel = new JPanel();
    myCenterPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myCenterPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myCenterPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("inspection.rails.i18n.create.property.info"), 0, 0, null, null));
    final JLabel label1 = new JLabel();
    setLabelWithMnemonic(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("inspection.rails.i18n.create.property.locale.file"));
    myCenterPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myCenterPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label2 = new JLabel();
    setLabelWithMnemonic(label2, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("inspection.rails.i18n.create.property.key"));
    myCenterPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label3 = new JLabel();
    setLabelWithMnemonic(label3, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("inspection.rails.i18n.create.property.value"));
    myCenterPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myValueField = new JTextField();
    myCenterPanel.add(myValueField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    myLocaleComboBox = new JComboBox();
    myCenterPanel.add(myLocaleComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
    myCenterPanel.add(myKeyField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return myCenterPanel; }


  // Sets the label text; the first single '&' marks the mnemonic, "&&" stands for a literal '&'
  private void setLabelWithMnemonic(final JLabel label, final String text) {
    // For example, "Lo&cale" yields the text "Locale" with mnemonic 'c' at index 2. "A&&B" yields
    // "A&B" with no mnemonic. A trailing '&' is dropped. After the first mnemonic, a later "&x"
    // keeps only the x.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for(int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken from the output length, not from i, because removed '&' characters
          // shift the positions.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}

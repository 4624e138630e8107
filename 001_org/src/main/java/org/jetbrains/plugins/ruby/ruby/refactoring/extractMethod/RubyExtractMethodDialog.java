/*
 * Collects the extracted method's name and one parameter name for each input variable of the code
 * fragment. The name is validated when the dialog is built and again on each edit: a name
 * isValidName rejects gets the invalid-name message, otherwise check gives the error or null, and
 * OK is enabled only on null. Parameter fields start with the variables' names, and
 * getVariableData writes the edited names back into the same variable data array.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog;
import com.intellij.refactoring.extractMethod.AbstractVariableData;
import com.intellij.refactoring.extractMethod.ExtractMethodValidator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Asks for the new method's name and the names of its parameters, one per input variable of the fragment.
 * OK stays disabled while the validator finds fault with the name.
 */
public class RubyExtractMethodDialog extends DialogWrapper {
  /**
   * Tells whether a name is well formed (isValidName) and what else is wrong with it (check).
   */
  private final ExtractMethodValidator myValidator;
  /**
   * Built once from the fragment's input variables; getVariableData writes the edited names into
   * these same objects.
   */
  private final AbstractVariableData[] myVariableData;
  private final JTextField myNameField;
  /**
   * One field per entry of myVariableData, in the same order; getVariableData pairs them by index.
   */
  private final List<JTextField> myParameterFields = new ArrayList<JTextField>();

  public RubyExtractMethodDialog(@NotNull final Project project,
                                 @NotNull final String defaultName,
                                 @NotNull final CodeFragment codeFragment,
                                 @NotNull final ExtractMethodValidator validator,
                                 @NotNull final RPsiElement expression) {
    super(project, true);
    myValidator = validator;
    // The input variables are copied into a list in the order the fragment's collection gives
    // them, and the parameter fields below follow that order.
    myVariableData = AbstractExtractMethodDialog.createVariableData(new ArrayList<String>(codeFragment.getInputVariables()));
    myNameField = new JTextField(defaultName);
    for (AbstractVariableData data : myVariableData) {
      myParameterFields.add(new JTextField(data.getName()));
    }
    setTitle(RubyExtractMethodHandler.DIALOG_TITLE);
    // init builds the content through createCenterPanel, which needs the fields made above.
    init();
    // Validates the default name before any edit, so OK starts disabled when that name is bad.
    update();
    // Added after the first update; each insert, removal or attribute change validates the name
    // again.
    myNameField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        update();
      }

      public void removeUpdate(DocumentEvent e) {
        update();
      }

      public void changedUpdate(DocumentEvent e) {
        update();
      }
    });
  }

  private void update() {
    final String name = getMethodName();
    // check is asked only about names that isValidName accepts.
    final String error = myValidator.isValidName(name) ? myValidator.check(name)
                                                       : RBundle.message("refactoring.extract.method.error.invalid.name", name);
    // A null error clears the error text shown.
    setErrorText(error);
    setOKActionEnabled(error == null);
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    final JPanel namePanel = new JPanel(new BorderLayout());
    namePanel.add(new JLabel(RBundle.message("refactoring.extract.method.name.label")), BorderLayout.WEST);
    namePanel.add(myNameField, BorderLayout.CENTER);
    panel.add(namePanel, BorderLayout.NORTH);
    // Zero rows in GridLayout means one row per parameter field, however many there are.
    final JPanel parameters = new JPanel(new GridLayout(0, 1));
    for (JTextField field : myParameterFields) {
      parameters.add(field);
    }
    panel.add(parameters, BorderLayout.CENTER);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  public String getMethodName() {
    // Trimmed, so surrounding spaces neither fail validation nor end up in the method name.
    return myNameField.getText().trim();
  }

  /**
   * @return one entry per input variable, named as the user typed it
   */
  public AbstractVariableData[] getVariableData() {
    for (int i = 0; i < myVariableData.length; i++) {
      // Overwrites each variable's name in place, so repeated calls return the same array with the
      // latest names.
      myVariableData[i].name = myParameterFields.get(i).getText().trim();
    }
    return myVariableData;
  }
}

/*
 * Dialog that moves a class or module to another file in the same directory as its current file.
 * It is prefilled with the container's name and a file name derived from it. On OK it checks both
 * fields, collects every reference to the container and passes them with the new name to
 * RubyMoveClassModuleImpl. The dialog closes only when that call reports success.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.moveInner;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;

/**
 * Asks for the new name of a class or module and the file, next to its present one, to move it to; OK moves it
 * and renames its uses.
 */
public class RubyMoveClassModuleDialog extends DialogWrapper {
  /**
   * The class or module being moved; it is fixed for the life of the dialog.
   */
  private final RContainer myContainer;
  private final JTextField myNameField;
  private final JTextField myFileField;

  public RubyMoveClassModuleDialog(@NotNull final Project project, @NotNull final RContainer container) {
    super(project, true);
    myContainer = container;
    myNameField = new JTextField(container.getName());
    // The suggested file name comes from the current name; the user may change it.
    myFileField = new JTextField(RubyRefactoringUtil.getNewFileName(container.getName()));
    setTitle(RBundle.message("refactoring.move.class.module.command", container.getSymbolType().getPresentableName()));
    // init() builds the panel through createCenterPanel, so both fields must be created before it
    // is called.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    // A single column with a label above each field.
    final JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(new JLabel(RBundle.message("refactoring.move.class.module.name.label")));
    panel.add(myNameField);
    panel.add(new JLabel(RBundle.message("refactoring.move.class.module.file.label")));
    panel.add(myFileField);
    return panel;
  }

  @Override
  protected void doOKAction() {
    // Surrounding blanks are dropped before the checks, so " Foo " is taken as "Foo".
    final String name = myNameField.getText().trim();
    final String fileName = myFileField.getText().trim();
    final PsiFile file = myContainer.getContainingFile();
    final PsiDirectory directory = file != null ? file.getParent() : null;
    // Any failed check shows the error and returns without closing, so the user can correct the
    // input. The name must pass both isConstId and isCID, the file name must be non-empty, and the
    // current file must have a parent directory.
    if (!TextUtil.isConstId(name) || !TextUtil.isCID(name) || fileName.isEmpty() || directory == null) {
      setErrorText(RBundle.message("refactoring.move.class.module.error"));
      return;
    }
    final List<UsageInfo> usages = new ArrayList<UsageInfo>();
    // References are gathered before the move so that they can be renamed afterwards.
    for (PsiReference reference : ReferencesSearch.search(myContainer).findAll()) {
      usages.add(new UsageInfo(reference));
    }
    // On a false result the dialog stays open and nothing more is done here.
    if (RubyMoveClassModuleImpl.performRefactoring(myContainer, name, fileName, directory, usages.toArray(new UsageInfo[usages.size()]))) {
      super.doOKAction();
    }
  }
}

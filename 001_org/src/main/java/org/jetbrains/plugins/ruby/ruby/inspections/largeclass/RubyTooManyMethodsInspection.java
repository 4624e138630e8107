/*
 * Flags a Ruby class or module that has more methods than a configurable limit, which defaults to
 * 25. For each class and module node, the visitor compares the length of the method list with
 * m_limit and registers a problem on the node's name. Classes that RTestUnitUtil treats as
 * unit-test-case-like are skipped while ignoreTestClasses is set. The options panel binds a number
 * field to m_limit and a check box to ignoreTestClasses by their field names, and lays them out in
 * two rows of a grid bag.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.largeclass;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ui.CheckBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RubyTooManyMethodsInspection extends RubyInspection {
  private static final int DEFAULT_LIMIT = 25;

  @SuppressWarnings({"PublicField"}) public int m_limit = DEFAULT_LIMIT;
  /**
   * Read by visitRClass and written by the options check box through the name "ignoreTestClasses".
   * It never affects modules.
   */
  @SuppressWarnings({"PublicField", "UnusedDeclaration"}) public boolean ignoreTestClasses = true;

  public JComponent createOptionsPanel() {
    final JComponent panel = new JPanel(new GridBagLayout());

    final SingleIntegerFieldOptionsPanel panel1 = new SingleIntegerFieldOptionsPanel(
        RBundle.message("inspection.large.class.methods.property"),
        this,
        "m_limit"
    );

    // One constraints object is reused for both rows, so settings made for the first row, such as
    // the 10-pixel right inset, also apply to the check box row.
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.insets.right = 10;
    gc.anchor = GridBagConstraints.WEST;
    panel.add(panel1, gc);

    CheckBox checkBox = new CheckBox(
        RBundle.message("inspection.large.class.methods.checkbox.name"),
        this,
        "ignoreTestClasses"
    );
    gc.gridx = 0;
    gc.gridy = 1;
    // Giving only the second row vertical weight sends all spare height below the first row. The
    // NORTHWEST anchor then keeps the check box at the top of its cell, so both controls stay at
    // the top left.
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    panel.add(checkBox, gc);
    return panel;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.large.class.methods");
  }

  @Override
  @NotNull
  public String getShortName() {
    return "RubyTooManyMethodsInspection";
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyTooManyMethodsVisitor(holder);
  }

  private class RubyTooManyMethodsVisitor extends RubyInspectionVisitor {
    public RubyTooManyMethodsVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRClass(final RClass rc) {
      // Only classes go through the test-class check; modules are always counted.
      if (ignoreTestClasses && RTestUnitUtil.isUnitTestCaseLikeClass(rc)) {
        return;
      }
      checkMethodCount(rc.getMethods(), rc.getClassName());
    }

    @Override
    public void visitRModule(final RModule module) {
      checkMethodCount(module.getMethods(), module.getModuleName());
    }

    private void checkMethodCount(final List<RMethod> methods, final RName name) {
      // A null method list counts as no methods. The comparison is strict, so a class with exactly
      // 25 methods passes at the default limit.
      if (methods != null && methods.size() > m_limit) {
        registerProblem(name, RBundle.message("inspection.large.class.methods"));
      }
    }
  }
}

/*
 * Flags a Ruby class or module whose field declarations name more distinct instance variables than
 * a configurable limit. The inspection gives the editor a visitor that, for each class and module
 * node, collects the names of its instance-variable fields into a set. When the set is larger than
 * m_limit, the visitor registers a problem on the class or module name. The limit lives in a
 * public field that the options panel edits by name, and the visitor reads the enclosing
 * inspection's current value on every check.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.largeclass;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.HashSet;

import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RubyTooManyInstanceVariablesInspection extends RubyInspection {
  public static final int LIMIT = 9;

  /**
   * The options panel binds to this field through the string "m_limit", so renaming the field
   * breaks that binding.
   */
  @SuppressWarnings({"PublicField"}) public int m_limit = LIMIT;

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.large.class.variables");
  }

  @Override
  @NotNull
  public String getShortName() {
    return "RubyTooManyInstanceVariablesInspection";
  }

  public JComponent createOptionsPanel() {
    return new SingleIntegerFieldOptionsPanel(RBundle.message("inspection.large.class.variables.property"), this,
                                                     "m_limit");
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyTooManyInstanceVariablesVisitor(holder);
  }

  /**
   * Non-static so that it can read m_limit from the enclosing inspection instance.
   */
  private class RubyTooManyInstanceVariablesVisitor extends RubyInspectionVisitor {
    public RubyTooManyInstanceVariablesVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRClass(final RClass rc) {
      checkInstanceVariables(rc.getFieldsDeclarations(), rc.getClassName());
    }

    @Override
    public void visitRModule(final RModule module) {
      checkInstanceVariables(module.getFieldsDeclarations(), module.getModuleName());
    }

    private void checkInstanceVariables(final List<RField> fields, final RName name) {
      // A set makes a variable declared more than once count once, and fields that are not
      // instance variables are skipped. Example: with the default limit of 9, ten distinct names
      // are reported but nine are not.
      Set<String> names = new HashSet<String>();

      for (RField field : fields) {
        if (field instanceof RInstanceVariable) {
          names.add(field.getName());
        }
      }

      if (names.size() > m_limit) {
        // The message says "class" when the name node's parent is an RClass and "module"
        // otherwise.
        String what = (name.getParent() instanceof RClass) ? "class" : "module";
        registerProblem(name, RBundle.message("inspection.large.class.variables", what, name.getText()));
      }
    }
  }
}

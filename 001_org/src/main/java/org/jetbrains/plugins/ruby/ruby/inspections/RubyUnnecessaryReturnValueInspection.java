package org.jetbrains.plugins.ruby.ruby.inspections;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * A method's last value that names a variable the method yields anyway: "a = 1; a" yields a's value twice.
 */
public class RubyUnnecessaryReturnValueInspection {
  private RubyUnnecessaryReturnValueInspection() {
  }

  /**
   * @return the name of the local variable whose value the method yields last: the one assigned by its last
   * statement, or the one its last statement returns or reads alone; null for any other last statement
   */
  @Nullable
  public static String getLastReturnName(@NotNull final RMethod method) {
    final RCompoundStatement body = method.getCompoundStatement();
    final List<RPsiElement> statements = body == null ? null : body.getStatements();
    if (statements == null || statements.isEmpty()) {
      return null;
    }
    RPsiElement last = statements.get(statements.size() - 1);
    if (last instanceof RAssignmentExpression) {
      last = ((RAssignmentExpression) last).getObject();
    } else if (last instanceof RReturnStatement) {
      final List<RPsiElement> values = ((RReturnStatement) last).getReturnValues();
      last = values.size() == 1 ? values.get(0) : null;
    }
    return last instanceof RIdentifier ? ((RIdentifier) last).getName() : null;
  }
}

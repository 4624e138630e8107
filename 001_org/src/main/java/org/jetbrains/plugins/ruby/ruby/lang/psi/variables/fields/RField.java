package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;

/**
 * A field: an instance variable @name or a class variable @@name; its name is the one after the sigil.
 */
public interface RField extends RExpression, PsiNamedElement {
  FieldType getFieldType();

  /**
   * @return the sigil before the name: @ or @@
   */
  String getPrefix();

  /**
   * @return the class, module or file the field belongs to
   */
  RFieldHolder getHolder();
}

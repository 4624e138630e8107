/*
 * Supplies completion variants for a constant reference, returning none when the constant is a
 * parameter and otherwise deferring to the inherited named-reference behaviour.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantReference extends RNamedReference {
  public RConstantReference(Project project, RConstant identifier, RPsiElement expression) {
    super(project, identifier, expression);
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    // Parameter constants offer no variants at all, not even those the superclass would compute.
    if (((RConstantImpl)myElement).isParameter()) {
      return EMPTY_ARRAY;
    }
    return super.getVariants();
  }
}

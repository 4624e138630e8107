/*
 * Holds the receiver of a constant lookup: the looked-up constant and the whole reference, next to
 * the usage element stored by AccessImpl. All fields are final and are set only in the
 * constructor.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ConstantAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The receiver of a constant lookup, "Mod" in "Mod::NAME".
 */
public class ConstantAccessImpl extends AccessImpl implements ConstantAccess {
  private final RConstant myConstant;
  private final RReference myReference;

  public ConstantAccessImpl(@NotNull final RPsiElement usage, @NotNull final RPsiElement constant,
                            @NotNull final RReference reference) {
    super(usage);
    // The constant arrives typed as RPsiElement and is cast here. So it must be an RConstant, or
    // construction fails with a ClassCastException instead of failing later in getConstant.
    myConstant = (RConstant) constant;
    myReference = reference;
  }

  public RConstant getConstant() {
    return myConstant;
  }

  public RReference getFullReference() {
    return myReference;
  }
}

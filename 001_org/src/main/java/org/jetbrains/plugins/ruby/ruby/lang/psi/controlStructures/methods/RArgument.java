package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A formal argument of a method or block
 */
public interface RArgument extends RPsiElement {
  /**
   * @return the argument's name, or null for a bare * or &
   */
  @Nullable
  RIdentifier getIdentifier();

  @NotNull
  ArgumentInfo.Type getType();

  /**
   * @return the text of the default value; only for arguments that have one
   */
  @Nullable
  String getValueText();

  /**
   * @return the default value; only for arguments that have one
   */
  @Nullable
  RPsiElement getValue();
}

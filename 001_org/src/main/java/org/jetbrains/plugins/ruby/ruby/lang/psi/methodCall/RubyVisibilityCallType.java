package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * private, protected, public, module_function and private_class_method: alone they set the visibility
 * of the methods after them, with arguments that of the named methods.
 */
public class RubyVisibilityCallType extends RubyEvalCallType {
  public RubyVisibilityCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }
}

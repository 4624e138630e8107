package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * autoload_under "folder" do ... end (ActiveSupport::Autoload): the autoloads in the block look for
 * their files under the folder, so the call changes which files are required. Its type is kept in
 * the stubs.
 */
public class RubyAutoLoadUnderCallType extends RubyCallType {
  public RubyAutoLoadUnderCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }
}

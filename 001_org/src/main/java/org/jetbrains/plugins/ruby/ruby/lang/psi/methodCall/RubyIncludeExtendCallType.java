package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * include and extend: the arguments name modules whose methods the receiver (the class or module the
 * call is in, or the one written before the dot: Foo.include Bar) gets.
 */
public class RubyIncludeExtendCallType extends RubyCallType {
  public RubyIncludeExtendCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }

  /**
   * @param command a call's command: include, Foo.include, A::B.extend
   * @return the path of the receiver's name ([A, B] for A::B.extend), empty when there is no receiver
   */
  @NotNull
  public static List<String> getFQN(@NotNull final String command) {
    final int dot = command.lastIndexOf('.');
    if (dot <= 0) {
      return Collections.emptyList();
    }
    String receiver = command.substring(0, dot);
    if (receiver.startsWith("::")) {
      receiver = receiver.substring(2);
    }
    return new ArrayList<String>(Arrays.asList(receiver.split("::")));
  }
}

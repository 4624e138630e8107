package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.stubs.IndexSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludeExtendIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * include and extend: the arguments name modules whose methods the receiver (the class or module the
 * call is in, or the one written before the dot: Foo.include Bar) gets.
 */
public class RubyIncludeExtendCallType extends RubyCallType {
  public RubyIncludeExtendCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }

  /**
   * The command is kept, so that a call on another receiver (Foo.include Bar) is told from the own ones.
   */
  @Override
  public boolean isNeedToPersistCommand() {
    return true;
  }

  /**
   * A call on a receiver goes into RubyIncludeExtendIndex under the last name of the receiver, the class or
   * module it changes (Dog for Zoo::Dog.include Enumerable).
   */
  @Override
  public void indexStub(RPossibleCallStub<? extends RCall> stub, IndexSink sink) {
    final String command = stub.getCommand();
    final List<String> fqn = command != null ? getFQN(command) : Collections.<String>emptyList();
    if (!fqn.isEmpty()) {
      sink.occurrence(RubyIncludeExtendIndex.KEY, fqn.get(fqn.size() - 1));
    }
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

package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;

/**
 * What a Ruby command line state builds for a run: the command line and the runner that starts it, with
 * the facts later steps need (whether the debug console may be offered, the debugger's port).
 */
public class RubyCommandLineData {
  public static final Key<RubyCommandLine> COMMAND_LINE_KEY = Key.create("RubyCommandLineData.COMMAND_LINE");
  public static final Key<Runner> RUNNER_KEY = Key.create("RubyCommandLineData.RUNNER");
  public static final Key<Boolean> DEBUG_CONSOLE_ALLOWED_KEY = Key.create("RubyCommandLineData.DEBUG_CONSOLE_ALLOWED");
  public static final Key<Integer> DEBUG_PORT_KEY = Key.create("RubyCommandLineData.DEBUG_PORT");
  /**
   * The ports the run's server listens on that are to be reached from the other end (a remote interpreter).
   */
  public static final Key<List<PortForwarding>> PORT_FORWARDINGS_KEY = Key.create("RubyCommandLineData.PORT_FORWARDINGS");

  private final Map<Key, Object> myUserData = new HashMap<Key, Object>();

  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getUserData(@NotNull final Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(@NotNull final Key<T> key, @Nullable final T value) {
    if (value == null) {
      myUserData.remove(key);
    } else {
      myUserData.put(key, value);
    }
  }
}

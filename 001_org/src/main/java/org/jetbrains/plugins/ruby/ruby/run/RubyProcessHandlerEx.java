package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Ruby support asks of the handler of a Ruby process besides the host's process handling: the
 * tunnels that reach a process on a remote interpreter, and the command line it was started with.
 */
public interface RubyProcessHandlerEx {
  /**
   * Sets up the port forwarding between this machine and the one the process runs on.
   */
  void addTunnel(@NotNull PortForwarding portForwarding) throws ExecutionException;

  /**
   * Makes a server started by the process on the given port reachable here; the local port to use.
   */
  int addTunnelForRemoteServer(int port);

  @Nullable
  String getCommandLine();
}

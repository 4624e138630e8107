/*
 * Handles Ruby processes. It picks the console charset from the Ruby VM options and tunes how a
 * run is stopped depending on whether the runner id is "RubyDebugRunner". The factory supplies the
 * command line string and the output encoding. The constructor derives killSoftly and debugRunner
 * once from the runner id. Tunnels are not supported: addTunnel does nothing and
 * addTunnelForRemoteServer returns the port it is given.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.encoding.EncodingManager;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;

public class RubyProcessHandler extends KillableColoredProcessHandler
  implements RubyProcessHandlerEx {

  private static final Logger LOG = Logger.getInstance(RubyProcessHandler.class.getName());

  /**
   * Returned by shouldKillProcessSoftly; it is false only for the debug runner while its INT
   * handler is enabled.
   */
  private final boolean killSoftly;

  private final boolean debugRunner;

  protected RubyProcessHandler(@NotNull final Process process, @NotNull final String commandLine,
                               @NotNull final Charset charset, @Nullable final String runnerId) {
    super(process, commandLine, charset);
    // Soft kill is off for the debug runner unless its INT handler is disabled
    killSoftly = RubyVMOptions.isDisableDebuggerIntHandler() || !"RubyDebugRunner".equals(runnerId);
    // Any other runner id, including null, leaves this false.
    debugRunner = "RubyDebugRunner".equals(runnerId);
  }

  public static RubyProcessHandler createProcessHandler(@NotNull final Process process,
                                                        @NotNull final GeneralCommandLine commandLine,
                                                        @Nullable final String runnerId) {
    return new RubyProcessHandler(process, commandLine.getCommandLineString(), getOutputEncoding(), runnerId);
  }

  @Override
  protected boolean shouldKillProcessSoftly() {
    return this.killSoftly;
  }

  protected boolean shouldDestroyProcessRecursively() {
    // Returns true for every run, so the base handler is always asked for recursive destruction.
    return true;
  }

  @Override
  protected boolean destroyProcessGracefully() {
    // Unix
    if (SystemInfo.isUnix) {
      // For the debug runner on Unix, the graceful attempt is made twice. A failed first attempt
      // is returned at once; otherwise the result of the second attempt is returned.
      if (debugRunner) {
        if (!super.destroyProcessGracefully()) {
          return false;
        }
        // the debug runner is asked a second time
        return super.destroyProcessGracefully();
      }
    }
    // Not Unix or not the debug runner
    return super.destroyProcessGracefully();
  }


  @NotNull
  public static Charset getOutputEncoding() {
    // A custom console encoding overrides the IDE default one
    Charset charset = EncodingManager.getInstance().getDefaultCharset();
    // A null property keeps the IDE default. An unknown charset name logs an error and also keeps
    // the default.
    final String encoding = RubyVMOptions.getConsoleCustomEncodingProperty();
    if (encoding != null) {
      final Charset encodingCharset = CharsetToolkit.forName(encoding);
      if (encodingCharset != null) {
        charset = encodingCharset;
      } else {
        LOG.error("Java charset wasn't found for encoding: " + encoding + ". IDE default encoding will be used.");
      }
    }
    return charset;
  }

  @Override
  public void addTunnel(@NotNull final PortForwarding portForwarding) throws ExecutionException {
    // Not supported
  }

  @Override
  public int addTunnelForRemoteServer(int port) {
    // The port is returned unchanged, so callers use the same port number with no tunnel in
    // between.
    return port;
  }

  @Override
  @Nullable
  public String getCommandLine() {
    // Delegates to the base class only.
    return super.getCommandLine();
  }
}

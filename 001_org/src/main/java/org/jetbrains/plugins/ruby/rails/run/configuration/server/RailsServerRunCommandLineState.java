/*
 * Builds and launches the process for a Rails server run configuration. createRunCommandLine
 * assembles the command line: the default Ruby command, generator-supplied environment variables,
 * then a server script group carrying the server type, address and port, Rails environment and
 * user arguments, plus a remote-to-local port forwarding. createOSProcessHandler picks how the
 * process is spawned by platform and server kind. createCommandLineAndProcessHandler watches the
 * output for a startup message and then opens a browser. The generator is created once per state
 * from the configuration and used by every command-line step.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.RunnerMediator;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.RailsRunConfigurationUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGenerator;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGeneratorFactory;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RailsServerRunCommandLineState extends RubyAbstractCommandLineState {
  /**
   * Id of the params group that holds the server script and all of its arguments.
   */
  @NonNls private static final String SERVER_GROUP_ID = "ruby.rails.server";

  /**
   * Created by the factory from the configuration; it decides how server type, address, port and
   * environment are written onto the command line.
   */
  @NotNull private final RailsServerRunCommandLineGenerator commandLineGenerator;

  public RailsServerRunCommandLineState(final RailsServerRunConfiguration serverRunConfiguration, ExecutionEnvironment environment) {
    super(serverRunConfiguration, environment, true);
    this.commandLineGenerator = RailsServerRunCommandLineGeneratorFactory.create(serverRunConfiguration);
  }

  @Override
  public RailsServerRunConfiguration getConfig() {
    // The constructor passes a RailsServerRunConfiguration to super, so this cast matches what was
    // stored.
    return (RailsServerRunConfiguration)super.getConfig();
  }

  @Override
  protected ProcessHandler createOSProcessHandler(@NotNull Runner runner,
                                                  @NotNull RubyCommandLine commandLine,
                                                  boolean debug) throws ExecutionException {

    final Sdk sdk = getConfig().getSdk();
    assert sdk != null;

    // On Windows every server kind is started through RunnerMediator. JRuby additionally gets
    // JAVACMD set from JAVA_HOME first.
    if (RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows()) {
      if (JRubySdkUtil.isJRubySDK(sdk)) {
        specifyJava(commandLine);
      }
      return RunnerMediator.getInstance().createProcess(commandLine, debug);
    }

    // Passenger, JRuby and TorqueBox servers get a handler straight from the runner with a null
    // second argument; all others use the inherited handler.
    if (getConfig().isPassenger() || getConfig().isJrubyServer() || getConfig().isTorqueBox()) {
      return runner.createProcessHandler(commandLine, null, debug);
    }

    return super.createOSProcessHandler(runner, commandLine, debug);
  }

  /**
   * Puts JAVACMD into the map returned by getEnvironment, derived from that same map's JAVA_HOME.
   */
  private static void specifyJava(@NotNull GeneralCommandLine commandLine) {
    Map<String, String> env = commandLine.getEnvironment();
    String javaHome = env.get("JAVA_HOME");
    String javaCmd = calcJavaCmd(javaHome);
    env.put("JAVACMD", javaCmd);
  }

  @NotNull
  private static String calcJavaCmd(@Nullable String javaHome) {
    // A blank or missing JAVA_HOME falls back to the bare command java. For example, C:\jdk
    // becomes C:\jdk\bin\java.exe; backslashes are used because this is only reached on Windows.
    return StringUtil.isEmptyOrSpaces(javaHome) ? "java" : javaHome + "\\bin\\java.exe";
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RailsServerRunConfiguration config = getConfig();
    final String runnerId = getRunnerId();

    final RubyCommandLineData data = createDefaultCommandLine(config, runnerId);
    // Environment variables are added before the server group, which is built on the command line
    // stored in the data.
    commandLineGenerator.addEnvironmentVariables(config, data, runnerId);

    final GeneralCommandLine firstCommandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);

    final Sdk sdk = config.getSdk();
    assert sdk != null;
    // In debug mode the configuration may return a different server script; the path is adapted to
    // the SDK before any check.
    final String scriptPath = RubySdkUtil.cygwinizePath(sdk, config.getRailsServerScriptPath(isInRubyDebugMode()));
    final boolean isRails30 = RailsRunConfigurationUtil.isRails30Server(scriptPath);
    // Integer.valueOf throws NumberFormatException for a non-numeric port. The one number is used
    // for both the server argument and both ends of the forwarding.
    final int port = Integer.valueOf(config.getPort());

    // The script path is mapped through the SDK runner's default path mappings into its remote
    // form before it becomes the group's script.
    final ParamsGroup envGroup =
      addExecutionScriptGroup(SERVER_GROUP_ID, data, firstCommandLine,
                              RubySdkUtil.getRubySdkAdditionalData(sdk).getRunner(config.getModule())
                                .addDefaultMappings(config.getMappingSettings()).convertToRemote(scriptPath));

    // A rails command script such as /app/bin/rails needs the server subcommand before the other
    // arguments; the check uses the local path, not the remote one.
    if (isRails30) {
      envGroup.addParameter("server");
    }

    final String serverType = config.getServerType();
    commandLineGenerator.addServerParameter(serverType, envGroup, isInRubyDebugMode());

    commandLineGenerator.addIpAddressAndPortParameters(config.getIPAddr(), port, envGroup);

    RunConfigurationUtil.addPortForwarding(data, PortForwarding.remoteToLocal(config.getIPAddr(), port, port));

    commandLineGenerator.addEnvironmentParameter(config.getRailsEnvironmentType(), envGroup);

    // User script arguments go last, after every generated parameter.
    addParams(envGroup, config.getScriptArgs());

    return data;
  }

  @Override
  public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
    final Pair<RubyCommandLineData, ProcessHandler> pair = super.createCommandLineAndProcessHandler();

    final ProcessHandler handler = pair.getSecond();
    final String browserUrl = getConfig().getBrowserUrl();
    // Without a browser URL no listener is added and the pair is returned unchanged.
    if (browserUrl != null) {
      // The Ref lets the anonymous listener flip the flag, so only the first matching output chunk
      // schedules a browser launch.
      final Ref<Boolean> browserStarted = new Ref<Boolean>(Boolean.FALSE);
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(final ProcessEvent event, final Key outputType) {
          if (!browserStarted.get()) {
            String text = event.getText();
            // Each marker is a substring test on one output chunk, some case-sensitive and some
            // not, covering startup lines printed by different servers.
            if (text.contains("listening at") ||
                text.contains("started on") ||
                StringUtil.containsIgnoreCase(text, "ctrl+c to") ||
                StringUtil.containsIgnoreCase(text, "pressing Ctrl-C.") ||
                StringUtil.containsIgnoreCase(text, "worker=0 spawned pid") ||
                text.contains("-d to detach") ||
                StringUtil.containsIgnoreCase(text, "ctrl-c to")
              ) {
              // open the browser once, after a delay following the server's startup message
              browserStarted.set(true);
              // A single-shot Swing timer, fired 5000 ms after the startup text was seen.
              Timer timer = new Timer(5000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  // the JavaScript debugger opens the page itself when it starts
                  if (!isInRubyDebugMode() ||
                      !getConfig().isLaunchJavascriptDebugger() ||
                      !JavaScriptDebuggerStarter.Util.start(getConfig(), "http://" + getConfig().getIPAddr() + ":" + getConfig().getPort() + "/")) {
                    // Reached when not in Ruby debug mode, when launching the JavaScript debugger
                    // is off, or when Util.start returns false; start is only tried once both
                    // earlier conditions pass.
                    BrowserUtil.browse(browserUrl);
                  }
                }
              });
              timer.setRepeats(false);
              timer.start();
            }
          }
        }
      });
    }
    return pair;
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    final List<Filter> filters = super.createConsoleMessageFilters();
    final RailsServerRunConfiguration config = getConfig();
    final Project project = config.getProject();
    // Console filters get the folder containing the server script, picked with the same debug-mode
    // choice as the command line.
    final String scriptPath = VfsUtil.getParentDir(config.getRailsServerScriptPath(isInRubyDebugMode()));
    addConsoleFilters(filters, project, config.getSdk(), scriptPath);
    return filters;
  }
}

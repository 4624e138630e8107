/*
 * Builds and launches a Rack server process from a run configuration's settings. The static
 * createCommandLine starts from the default Ruby command line. It then adds either a TorqueBox
 * script run with "run", or a rackup call with server, host, port, environment and config-file
 * arguments plus port forwarding. On Windows SDK systems with a non-JRuby SDK, the process is
 * created through a Ctrl-Break capable mediator. When a browser URL is set, the first process
 * output schedules a JavaScript debugger session or a browser launch five seconds later, and
 * console filters come from the registered Ruby filter providers.
 */
package org.jetbrains.plugins.ruby.rack.run;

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
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.util.TimeoutUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.TorqueBoxServerRunCommandLineGenerator;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleFilterProvider;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RackRunCommandLineState extends RubyAbstractCommandLineState {

    /**
     * Runner id used for the script parameter group in addExecutionScriptGroup; the default
     * command line is built with getRunnerId() instead.
     */
    @NonNls private static final String RUNNER_ID = "ruby.rack.runner";

    public RackRunCommandLineState(RackRunConfiguration configuration, ExecutionEnvironment env) {
        super(configuration, env, false);
    }

    @Override
    public RackRunConfiguration getConfig() {
        // The cast holds because the constructor only accepts a RackRunConfiguration.
        return (RackRunConfiguration) super.getConfig();
    }

    @Override
    protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
        return createCommandLine(getConfig(), getRunnerId());
    }

    /**
     * Without a module or SDK the default command line is returned unchanged. The TorqueBox branch
     * returns early. Otherwise rackup arguments are added only when a rackup executable is found;
     * if it is not, the default data comes back with no script group at all.
     */
    public static RubyCommandLineData createCommandLine(@NotNull RackRunConfiguration config, String runnerId) throws ExecutionException {

        final RubyCommandLineData data = createDefaultCommandLine(config, runnerId);
        final Sdk sdk = config.getSdk();
        final Module module = config.getModule();

        if (module == null || sdk == null) {
            return data;
        }

        // The server name serves as both gem name and executable name to locate the script, and
        // only "run" is appended, so host, port, RACK_ENV and the rackup config are not passed on
        // this path.
        if (config.getServer().equals(RackUtil.RackServers.TORQUEBOX.getServerName())) {
            TorqueBoxServerRunCommandLineGenerator
                    .doDeploy(config, config.getServer(), "");
            String scriptPath = GemUtil.getGemExecutableRubyScriptPath(config.getModule(), config.getSdk(), config.getServer(), config.getServer());
            assert scriptPath != null;

            // The GeneralCommandLine is read back from the data's user data under
            // COMMAND_LINE_KEY, where the default command line holds it.
            final GeneralCommandLine cmdline =
                    data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
            assert cmdline != null;

            final RubySdkAdditionalData sdkData = RubySdkUtil.getRubySdkAdditionalData(sdk);
            // The SDK's runner for the module gets the configuration's mapping settings added
            // before the script group is built on the command line.
            final ParamsGroup exeParamGroup =
                    addExecutionScriptGroup(RUNNER_ID, data, cmdline, sdkData.getRunner(config.getModule()).addDefaultMappings(config.getMappingSettings()),
                            sdkData.getSdkSystemAccessor(), scriptPath);

            addParams(exeParamGroup, "run");
            return data;
        }

        final String rackupPath = RackUtil.findRackupExecutablePath(module, sdk);

        if (rackupPath != null) {
            final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);

            assert commandLine != null;
            final RubySdkAdditionalData sdkData = RubySdkUtil.getRubySdkAdditionalData(sdk);
            final ParamsGroup exeParamGroup =
                    addExecutionScriptGroup(RUNNER_ID, data, commandLine, sdkData.getRunner(config.getModule()).addDefaultMappings(config.getMappingSettings()),
                            sdkData.getSdkSystemAccessor(), rackupPath);

            final RackUtil.RackServers[] servers = RackUtil.RackServers.values();
            final String serverOption = config.getServer();
            final String defaultServerId = RackUtil.RackServers.DEFAULT.getServerName();
            // "-s" is added only for a non-default server, once for each enum entry whose name
            // equals the option; if no entry matches, no "-s" is written.
            if (!serverOption.equals(defaultServerId)) {
                for (RackUtil.RackServers server : servers) {
                    if (server.getServerName().equals(serverOption)) {
                        addOption(exeParamGroup, "-s",server.getCommandOption());
                    }
                }
            }
            // addOption skips empty values, so an empty host or port leaves out its flag entirely.
            addOption(exeParamGroup, "-o", config.getHost());
            addOption(exeParamGroup, "-p", config.getPort());
            // Here the port must parse as an integer: an empty or non-numeric value throws
            // NumberFormatException. The same number is used on both sides of the forwarding, so
            // 9292 forwards to 9292.
            final int port = Integer.valueOf(config.getPort());
            RunConfigurationUtil.addPortForwarding(data, PortForwarding.remoteToLocal(config.getHost(), port, port));

            final Map<String, String> envs = config.getEnvs();
            // Only a RACK_ENV entry becomes an argument, as "-E" with its value; other environment
            // variables are not turned into options here.
            for (String key : envs.keySet()) {
                if (key.equals("RACK_ENV")) {
                    addOption(exeParamGroup, "-E", envs.get(key));
                }
            }

            final String rackupConfig = config.getRackupConfig();
            // The rackup config file goes last, as a bare positional argument after all options.
            if (!rackupConfig.isEmpty()) {
                exeParamGroup.addParameter(rackupConfig);
            }
        }
        return data;
    }

    /**
     * Adds the flag and its value as two separate parameters, or nothing when the value is empty;
     * a null value would throw NullPointerException on isEmpty.
     */
    private static void addOption(ParamsGroup params, String option, String value) {
        if (!value.isEmpty()) {
            params.addParametersString(option);
            params.addParameter(value);
        }
    }

    @Override
    protected ProcessHandler createOSProcessHandler(@NotNull final Runner runner,  @NotNull final RubyCommandLine commandLine, final boolean debugMode) throws ExecutionException {
        final Sdk sdk = getConfig().getSdk();
        // A null SDK, a non-Windows system or a JRuby SDK all fall through to the base handler.
        if (sdk != null && RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows() && !(sdk.getSdkType() instanceof JRubySdkType)) {
            return createProcessWithCtrlBreakHandling(commandLine);
        } else {
            return super.createOSProcessHandler(runner, commandLine, debugMode);
        }
    }

    public static ProcessHandler createProcessWithCtrlBreakHandling(GeneralCommandLine generalCommandLine) throws ExecutionException {
        return RunnerMediator.getInstance().createProcess(generalCommandLine);
    }

    @Override
    public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
        final Pair<RubyCommandLineData, ProcessHandler> pair = super.createCommandLineAndProcessHandler();
        final ProcessHandler processHandler = pair.getSecond();

        final String url = getConfig().getBrowserUrl();
        if (url != null) {
            // A Ref is used because the anonymous listener cannot reassign a captured local; the
            // flag makes only the first output chunk trigger the launch, and later chunks return
            // at once.
            final Ref<Boolean> started = new Ref<Boolean>(false);
            processHandler.addProcessListener(new ProcessAdapter() {
                @Override
                public void onTextAvailable(ProcessEvent event, Key outputType) {
                    if (started.get()) {
                        return;
                    }
                    started.set(true);
                    // The five-second wait runs on a pooled thread so neither the output listener
                    // nor the UI thread blocks; the browser or debugger step is then posted back
                    // to the UI thread with invokeLater.
                    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                        @Override
                        public void run() {
                            TimeoutUtil.sleep(5000L);
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (isInRubyDebugMode() && getConfig().isLaunchJavascriptDebugger() && JavaScriptDebuggerStarter.Util.start(getConfig(), "http://" + getConfig().getHost() + ':' + getConfig().getPort() + '/')) {
                                        // the JavaScript debugger was started, so the browser is not opened separately
                                    }
                                    else {
                                        BrowserUtil.browse(url);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
        return pair;
    }

    @Override
    public List<Filter> createConsoleMessageFilters() {
        final List<Filter> filters = super.createConsoleMessageFilters();
        final RackRunConfiguration configuration = getConfig();
        final Project project = configuration.getProject();
        // Filters resolve against the directory of the rack config file; getRackScriptPath returns
        // null when there is no module or no config file.
        final String root = VfsUtil.getParentDir(configuration.getRackScriptPath());
        final Sdk sdk = configuration.getSdk();
        for (RubyConsoleFilterProvider p : RubyConsoleFilterProvider.EP_NAME.getExtensions()) {
            final Filter filter = p.createFilter(project, root, sdk);
            // Providers may return null, and those are skipped.
            if (filter != null) {
                filters.add(filter);
            }
        }
        return filters;
    }
}

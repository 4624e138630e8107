/*
 * Adapts the Rails server launch for JRuby. Only the port is passed, the server argument is
 * replaced by "--threadsafe", and the script is the server gem's executable when one is found.
 * Under the "RubyDebugRunner" executor it also reworks the prepared command line. It installs a
 * debug initializer, clears the existing parameters and adds "-X+O", then exports the debug port
 * and JRuby options through the environment.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class JRubyServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {
	private static final String jrubyDebugScriptName = "rubymine_jruby_debug.rb";

	public JRubyServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
		super(config);
	}

	@Override
	public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup params) {
		// The ip address argument is ignored; only "-p <port>" is appended.
		params.addParameter("-p");
		params.addParameter(String.valueOf(port));
	}

	@Override
	public void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String executorId) throws ExecutionException {
		// Any other executor leaves the command line and environment untouched.
		if (!"RubyDebugRunner".equals(executorId)) {
			return;
		}

		RailsServerInitializerUtil.setupDebugInitializer(config, executorId, jrubyDebugScriptName, ExternalRailsSettings.getServerGemTitle(config.getServerType()));

		GeneralCommandLine command = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
		// Precondition: the command line must already be stored in the data under COMMAND_LINE_KEY
		// before this runs.
		assert command != null;
		Map<String, String> env = command.getEnvironment();

		// Every parameter added earlier is discarded before "-X+O" is added, so that flag is the
		// only parameter this step leaves.
		command.getParametersList().clearAll();
		command.addParameter("-X+O");
		// The debug port must also be stored under DEBUG_PORT_KEY; toString on a missing value
		// would throw here.
		env.put("RUBYMINE_DEBUG_PORT", data.getUserData(RubyCommandLineData.DEBUG_PORT_KEY).toString());
		// The three JVM flags are handed to JRUBY_OPTS in the command's environment, with a single
		// space given as the separator.
		OSUtil.appendToEnvVariable("JRUBY_OPTS",
				"-J-Djruby.objectspace.enabled=true -J-Djruby.compile.mode=OFF -J-Djruby.debug.fullTrace=true",
				env, " ");

		RubyDebuggerSettings settings = RubyDebuggerSettings.getInstance();
		// Verbose debugger output is switched on only when the global debugger settings ask for
		// it.
		if (settings.getState().isVerboseOutput()) {
			env.put("RUBYMINE_DEBUG_VERBOSE", "true");
		}
	}

	@Override
	@Nullable
	public String getServerScript(boolean debugModeOn) {
		String scriptPath;
		// The server type is used as both the gem name and the executable name. When no such
		// executable is found, resolution falls back to the base module-based path.
		if ((scriptPath = GemUtil.getGemExecutableRubyScriptPath(myConfig.getModule(),
				myConfig.getSdk(),
				myConfig.getServerType(),
				myConfig.getServerType())) != null) {
			return scriptPath;
		}
		return super.getServerScript(debugModeOn);
	}

	@Override
	public void addServerParameter(@NotNull String server, @NotNull ParamsGroup params, boolean debugModeOn) {
		params.addParameter("--threadsafe");
	}
}

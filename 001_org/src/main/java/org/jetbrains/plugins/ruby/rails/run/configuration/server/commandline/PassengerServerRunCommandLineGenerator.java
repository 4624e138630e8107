/*
 * Adapts the Rails server launch for Passenger. It binds with "-a", limits the pool to one process
 * with conservative spawning, and passes "start" instead of a server name. Script resolution
 * matches the JRuby generator: the gem executable first, then the base path. Under
 * "RubyDebugRunner" it installs a debug initializer, empties the command's parameters and exports
 * the debug port.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class PassengerServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {
	private static final String passengerDebugScriptName = "rubymine_passenger_debug.rb";

	public PassengerServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
		super(config);
	}

	@Override
	public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup params) {
		params.addParameter("-a");
		params.addParameter(ipAddress);
		params.addParameter("-p");
		params.addParameter(String.valueOf(port));
		params.addParameter("--max-pool-size");
		params.addParameter("1");
		params.addParameter("--spawn-method");
		params.addParameter("conservative");
	}

	@Override
	@Nullable
	public String getServerScript(boolean debugModeOn) {
		String scriptPath;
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
		// The server name and debug flag are ignored, so the argument is always "start".
		params.addParameter("start");
	}

	@Override
	public void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String executorId) throws ExecutionException {
		// Executors other than the debug runner return before anything is changed.
		if (!"RubyDebugRunner".equals(executorId)) {
			return;
		}
		RailsServerInitializerUtil.setupDebugInitializer(config, executorId, passengerDebugScriptName, "Phusion Passenger");

		GeneralCommandLine command = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
		assert command != null;
		Map<String, String> env = command.getEnvironment();
		// No parameter is added back after clearing, so from this method only the environment
		// carries the debug settings.
		command.getParametersList().clearAll();
		// Requires DEBUG_PORT_KEY to be set in the data, as in the JRuby generator.
		env.put("RUBYMINE_DEBUG_PORT", data.getUserData(RubyCommandLineData.DEBUG_PORT_KEY).toString());
		RubyDebuggerSettings settings = RubyDebuggerSettings.getInstance();
		// The verbose flag is exported only when the global debugger settings enable verbose
		// output.
		if (settings.getState().isVerboseOutput()) {
			env.put("RUBYMINE_DEBUG_VERBOSE", "true");
		}
	}
}

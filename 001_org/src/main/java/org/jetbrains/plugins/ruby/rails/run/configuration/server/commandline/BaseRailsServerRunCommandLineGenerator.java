/*
 * Builds the arguments for a Rails server launch by appending options to a ParamsGroup: bind
 * address and port, environment, and server name. Subclasses override single steps for other
 * servers. This base resolves the script from the module and adds no environment variables.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class BaseRailsServerRunCommandLineGenerator implements RailsServerRunCommandLineGenerator {
	protected final RailsServerRunConfiguration myConfig;

	public BaseRailsServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
		myConfig = config;
	}

	@Override
	public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup params) {
		params.addParameter("-b");
		params.addParameter(ipAddress);
		params.addParameter("-p");
		params.addParameter(String.valueOf(port));
	}

	@Override
	public void addEnvironmentParameter(@NotNull String railsEnvironment, @NotNull ParamsGroup params) {
		params.addParameter("-e");
		params.addParameter(railsEnvironment);
	}

	@Override
	public void addServerParameter(@NotNull String server, @NotNull ParamsGroup params, boolean debugModeOn) {
		// "Default" in any letter case adds no argument at all. Any other name is appended as a
		// positional argument, and the debug flag plays no part.
		if ("Default".equalsIgnoreCase(server)) {
			return;
		}
		// 'puma' is passed to rails server as 'Puma'
		if ("puma".equals(server)) {
			server = "Puma";
		}
		params.addParameter(server);
	}

	@Override
	@Nullable
	public String getServerScript(boolean debugModeOn) {
		// Resolved from the configuration's module and its dummy app location; callers must handle
		// a null result.
		return RailsServerRunConfiguration.getServerScriptPathByModule(myConfig.getModule(), myConfig.getDummyAppLocation());
	}

	@Override
	public void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String executorId) throws ExecutionException {
		// do nothing by default
	}
}

/*
 * Holds the settings of a Rack run configuration: rackup config file, server, host, port, browser
 * URL and a JavaScript-debugger flag. Persistence writes the base class fields first, then the
 * Rack fields through the shared externalizer, then collapses paths in the element. Validation
 * checks, in order, that rackup is found for the module and SDK, that a config file is set, that
 * the port lies in 0–65535 and that the host is a four-part dotted IPv4 address. Running creates a
 * RackRunCommandLineState over this object.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.StringTokenizer;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RackRunConfiguration extends AbstractRubyRunConfiguration<RackRunConfiguration> implements RackRunConfigurationParams {

    /**
     * Id returned by getSerializationId.
     */
    private static final String SERIALIZATION_ID = "RACK_CONFIG_SETTINGS_ID";

    @NonNls
    public static final String DEFAULT_SERVER = "Default";

    private String rackupConfig = "";

    /**
     * Kept non-null because the command-line state calls equals on it directly.
     */
    @NotNull
    private String server = "";
    /**
     * The port is stored as text; validatePort and the command-line state parse it when needed.
     */
    private String port = String.valueOf(9292);
    private String host = RackUtil.LOCALHOST;
    /**
     * A null URL means no browser or debugger launch is scheduled after the process starts.
     */
    private String browserUrl = null;
    private boolean myLaunchJavascriptDebugger;

    public RackRunConfiguration(Project project, ConfigurationFactory configurationFactory) {
        super(project, configurationFactory);
  }

  @Override
  protected String getSerializationId() {
      return SERIALIZATION_ID;
  }

  @Override
  public boolean isLaunchJavascriptDebugger() {
    return myLaunchJavascriptDebugger;
  }

  @Override
  public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
    this.myLaunchJavascriptDebugger = launchJavascriptDebugger;
  }

  @Override
  public String getRackupConfig() {
    return rackupConfig;
  }

  @Override
  public void setConfig(String rackupConfig) {
    // Stored in system-independent path form.
    this.rackupConfig = asSysIndependentPath(rackupConfig);
  }

  /**
   * Copies only these six Rack settings, and through the target's setters, so any normalization
   * those setters do applies to the copied values.
   */
  public static void copyParams(RackRunConfigurationParams source, RackRunConfigurationParams target) {
        target.setConfig(source.getRackupConfig());
        target.setHost(source.getHost());
        target.setPort(source.getPort());
        target.setServer(source.getServer());
        target.setBrowserUrl(source.getBrowserUrl());
        target.setLaunchJavascriptDebugger(source.isLaunchJavascriptDebugger());
    }

    @Override
    public String getPort() {
        return port;
    }

    @Override
    public void setPort(String port) {
        this.port = port;
    }

    @Override
    @NotNull
    public String getHost() {
        return host;
    }

    @Override
    @NotNull
    public String getServer() {
        return server;
    }

    @Override
    public void setServer(@NotNull String server) {
        this.server = server;
    }

    @Override
    public void setHost(String host) {
        // A null host is stored as an empty string, so getHost can keep its @NotNull contract.
        this.host = StringUtil.notNullize(host);
    }

    @Override
    @NotNull
    protected SettingsEditor<RackRunConfiguration> createConfigurationEditor() {
        return new RackRunConfigurationEditor(getProject(), this);
    }

    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
      super.readExternal(element);
      RackRunConfigurationExternalizer.getInstance().readExternal(this, element);
    }

    @Override
    public void writeExternal(@NotNull Element element) throws WriteExternalException {
      // Base fields are written first, then the Rack fields; collapsePathsRecursively runs last so
      // it covers paths written by both.
      super.writeExternal(element);
      RackRunConfigurationExternalizer.getInstance().writeExternal(this, element);
      collapsePathsRecursively(element);
    }

    @Override
    protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
        return new RackRunCommandLineState(this, env);
    }

    /**
     * Returns the path of the module's rack config file, or null when there is no module or no
     * such file is found.
     */
    @Nullable
    public String getRackScriptPath() {
        final Module module = getModule();
        if (module != null) {
            final VirtualFile v = RackUtil.findRackConfig(module);
            return v != null ? v.getPath() : null;
        }
        return null;
    }

    @Override
    protected void validateConfiguration(boolean isExecution) throws Exception {
        // The checks run in this order and the first failing one reports, so a missing rackup is
        // shown before config, port or host problems; isExecution selects between an execution and
        // a runtime exception.
        checkRackupExecutable(isExecution);
        inspectConfigRu(isExecution);
        validatePort(isExecution);
        validateHost(isExecution);
    }

    private void checkRackupExecutable(boolean isExecution) throws Exception {
        final Module module = getModule();
        final Sdk sdk = getSdk();
        String rackupRb = null;
        if (module != null && sdk != null) {
            rackupRb = RackUtil.findRackupExecutablePath(module, sdk);
        }
        // Also reached when the module or SDK is missing, since the lookup is then skipped.
        if (rackupRb == null) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.rack.rackup.error"), isExecution);
        }
    }

    @Override
    @NotNull
    public String getWorkingDirectory() {
        final Module module = getModule();
        // The working directory is the project's base path, or an empty string when there is no
        // module or no base path.
        final String path = module != null ? module.getProject().getBasePath() : null;
        return StringUtil.notNullize(path);
    }

    protected void inspectConfigRu(boolean isExecution) throws Exception {
        final String configPath = getRackupConfig();
        if (configPath.isEmpty()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.rack.config.error"), isExecution);
        }
    }

    private void validateHost(boolean isExecution) throws Exception {
        final String errorKey = "run.configuration.script.ip.bad.format";
        final String host = getHost();
        final StringTokenizer tok = new StringTokenizer(host, ".", true);
        if (tok.countTokens() != 7) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message(errorKey), isExecution);
        }
        // Numeric parts must lie in 0–255, and each separator token must be a single dot.
        validateNumericRange(isExecution, tok.nextToken(), true, errorKey);
        validateDotSeparator(isExecution, tok.nextToken());
        validateNumericRange(isExecution, tok.nextToken(), true, errorKey);
        validateDotSeparator(isExecution, tok.nextToken());
        validateNumericRange(isExecution, tok.nextToken(), true, errorKey);
        validateDotSeparator(isExecution, tok.nextToken());
        validateNumericRange(isExecution, tok.nextToken(), true, errorKey);
    }

    private void validatePort(boolean isExecution) throws Exception {
        // The port uses the wider range 0–65535, since isByte is false.
        validateNumericRange(isExecution, getPort(), false, "run.configuration.script.port.bad.format");
    }

    private static void validateNumericRange(boolean isExecution, String nextToken, boolean isByte, String fieldMessage) throws Exception {
        Integer n = null;
        try {
            // A non-numeric token such as "abc" goes to the error call; the assert below expects
            // that call to have thrown.
            n = Integer.valueOf(nextToken);
        } catch (NumberFormatException e) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message(fieldMessage), isExecution);
        }
        assert n!=null;
        // A negative value such as "-1" parses but fails the lower bound; the upper bound is 255
        // for address parts and 65535 for ports.
        if (n < 0 || n > (isByte ? 255 : 65535))
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message(fieldMessage), isExecution);
    }

    private static void validateDotSeparator(boolean isExecution, String nextToken) throws Exception {
        // Only an exact "." token passes; anything else reports the IP format error.
        if (nextToken.equals(".")) {
            return;
        }
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.script.ip.bad.format"), isExecution);
    }

    @Override
    public String getBrowserUrl() {
        return browserUrl;
    }

    @Override
    public void setBrowserUrl(String url) {
        browserUrl = url;
    }
}

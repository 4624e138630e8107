/*
 * Holds the Rails server settings as fields with defaults, writes them into the run
 * configuration's XML element under fixed option keys and reads them back. The server type
 * decides, through the command-line generator factory, which script is run and how validation
 * checks the server gem. The application folder comes from the dummy application location when one
 * is set, else from the module's Rails facet. That folder is both the root searched for the server
 * script and the working directory of the run. copyParams moves the same fields between this
 * configuration and any other holder of the parameter interface.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.RailsRunConfigurationUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGeneratorFactory;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Settings for running a Rails application's server: server type, address, port, environment,
 * browser URL, the dummy application of an engine and extra server arguments.
 */
public class RailsServerRunConfiguration extends AbstractRubyRunConfiguration<RailsServerRunConfiguration>
  implements RailsServerRunConfigurationParams {

  // The keys name stored settings; changing them loses existing configurations' values.
  @NonNls private static final String SERIALIZATION_ID = "RAILS_SERVER_CONFIG_SETTINGS_ID";
  @NonNls private static final String IP_KEY = "RAILS_SERVER_IP";
  @NonNls private static final String PORT_KEY = "RAILS_SERVER_PORT";
  @NonNls private static final String SERVER_TYPE_KEY = "RAILS_SERVER_TYPE";
  @NonNls private static final String ENVIRONMENT_KEY = "RAILS_ENVIRONMENT_TYPE";
  @NonNls private static final String BROWSER_URL_KEY = "RAILS_BROWSER_URL";
  @NonNls private static final String JS_DEBUGGER_KEY = "RAILS_LAUNCH_JAVASCRIPT_DEBUGGER";
  @NonNls private static final String DUMMY_APP_KEY = "RAILS_DUMMY_APP";
  @NonNls private static final String SCRIPT_ARGS_KEY = "RAILS_SERVER_SCRIPT_ARGS";

  /**
   * Scripts that start the server, under the application's folder, in the order they are looked for:
   * Rails 4, Rails 3, then older Rails.
   */
  @NonNls private static final String[] SERVER_SCRIPTS = {"bin/rails", "script/rails", "script/server"};

  /**
   * Defaults for a new configuration. readExternal keeps these four values when the stored element
   * lacks their option, so an old element with no port still runs on "3000".
   */
  private String myIPAddr = "0.0.0.0";
  private String myPort = "3000";
  @NotNull private String myServerType = ExternalRailsSettings.DEFAULT_SERVER;
  @NotNull private String myRailsEnvironmentType = "development";
  /**
   * Null means no URL is stored. writeExternal then writes no option, and readExternal turns an
   * absent option back into null.
   */
  private String myBrowserUrl = null;
  private boolean myLaunchJavascriptDebugger;
  private String myDummyAppLocation = "";
  /**
   * Empty means no extra arguments. readExternal and setScriptArgs both turn null into an empty
   * string.
   */
  private String myScriptArgs = "";

  public RailsServerRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  /**
   * The server script of the dummy application when one is given (an engine's), else of the
   * module's Rails application; null when there is none.
   */
  @Nullable
  public static String getServerScriptPathByModule(@Nullable Module module, @Nullable String dummyAppLocation) {
    // The home is found first. With neither a dummy location nor a module, there is nothing to
    // search and the result is null.
    final String home = getApplicationHome(module, dummyAppLocation);
    if (home == null) {
      return null;
    }
    // Example: a home /app holding only script/rails gives "/app/script/rails", since bin/rails is
    // tried first and is not found.
    for (String script : SERVER_SCRIPTS) {
      final File file = new File(home, script);
      // isFile skips directories and missing entries. The first match wins, so an existing
      // bin/rails hides the older scripts.
      if (file.isFile()) {
        // Backslashes become forward slashes, so the returned path has the same form on every
        // system.
        return FileUtil.toSystemIndependentName(file.getPath());
      }
    }
    return null;
  }

  @Nullable
  private static String getApplicationHome(@Nullable Module module, @Nullable String dummyAppLocation) {
    // A blank or whitespace-only dummy location counts as unset, so the module's Rails facet
    // decides instead.
    if (!StringUtil.isEmptyOrSpaces(dummyAppLocation)) {
      return dummyAppLocation;
    }
    return module != null ? RailsFacetUtil.getRailsAppHomeDirPath(module) : null;
  }

  @Nullable
  public String getRailsServerScriptPath(boolean debugModeOn) {
    // The generator of the current server type decides, so JRuby, Passenger or TorqueBox servers
    // may report a script other than those in SERVER_SCRIPTS.
    return RailsServerRunCommandLineGeneratorFactory.create(this).getServerScript(debugModeOn);
  }

  /**
   * The server runs in its application's folder.
   */
  @Override
  public String getWorkingDirectory() {
    final String home = getApplicationHome(getModule(), myDummyAppLocation);
    // Without an application folder the base class's working directory is used.
    return home != null ? home : super.getWorkingDirectory();
  }

  public static boolean isJrubyServer(@Nullable String serverType) {
    // The comparison ignores case. A null server type equals none of the constants, so it gives
    // false.
    return ExternalRailsSettings.SERVER_TRINIDAD.equalsIgnoreCase(serverType) ||
           ExternalRailsSettings.GLASSFISH_SERVER.equalsIgnoreCase(serverType);
  }

  public static boolean isTorqueBox(@Nullable String serverType) {
    return ExternalRailsSettings.TORQUEBOX_SERVER.equalsIgnoreCase(serverType);
  }

  public boolean isJrubyServer() {
    return isJrubyServer(myServerType);
  }

  public boolean isTorqueBox() {
    return isTorqueBox(myServerType);
  }

  public boolean isPassenger() {
    return ExternalRailsSettings.PASSENGER_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isDefault() {
    return ExternalRailsSettings.DEFAULT_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isZeusServer() {
    return ExternalRailsSettings.ZEUS_SERVER.equalsIgnoreCase(myServerType);
  }

  /**
   * Copies only the Rails server fields. Settings held by the base class are not copied.
   */
  public static void copyParams(RailsServerRunConfigurationParams source, RailsServerRunConfigurationParams target) {
    // The target's setters apply their own normalising, so a null IP address or argument string
    // arrives as an empty string.
    target.setIPAddr(source.getIPAddr());
    target.setPort(source.getPort());
    target.setServerType(source.getServerType());
    target.setRailsEnvironmentType(source.getRailsEnvironmentType());
    target.setBrowserUrl(source.getBrowserUrl());
    target.setLaunchJavascriptDebugger(source.isLaunchJavascriptDebugger());
    target.setDummyAppLocation(source.getDummyAppLocation());
    target.setScriptArgs(source.getScriptArgs());
  }

  @Override
  @NotNull
  protected SettingsEditor<RailsServerRunConfiguration> createConfigurationEditor() {
    // Each call makes a new editor bound to this configuration.
    return new RailsServerRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
    return new RailsServerRunCommandLineState(this, env);
  }

  /**
   * Rails must be there, then the server's gem, then the server script; the port must be a number.
   */
  @Override
  protected void validateConfiguration(boolean isExecution) throws Exception {
    // Each inspection may throw, so the first failing check is the one the user sees.
    RailsRunConfigurationUtil.inspectRailsSDK(this, isExecution);
    if (isJrubyServer()) {
      RailsRunConfigurationUtil.inspectJrubyServerGem(this, isExecution);
    }
    else {
      RailsRunConfigurationUtil.inspectNotJrubyServerGem(this, isExecution);
    }
    // The script is looked up with debugging off. A missing script is reported with its own
    // message before the port is examined.
    if (getRailsServerScriptPath(false) == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.server.script.not.found"), isExecution);
    }
    try {
      // "3000" parses and passes the range test. "70000" parses but is out of range, and "80a" or
      // an empty string throws NumberFormatException; both of these go on to the bad-format error
      // below.
      final int port = Integer.parseInt(myPort);
      if (port >= 0 && port <= 65535) {
        return;
      }
    }
    catch (NumberFormatException ignored) {
    }
    // Reached only on a parse failure or a port outside 0..65535.
    RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.script.port.bad.format"), isExecution);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    // The base class reads its own settings first. The four options below then fall back to the
    // current field value when absent.
    super.readExternal(element);
    myIPAddr = StringUtil.notNullize(readOption(element, IP_KEY), myIPAddr);
    myPort = StringUtil.notNullize(readOption(element, PORT_KEY), myPort);
    myServerType = StringUtil.notNullize(readOption(element, SERVER_TYPE_KEY), myServerType);
    myRailsEnvironmentType = StringUtil.notNullize(readOption(element, ENVIRONMENT_KEY), myRailsEnvironmentType);
    // Unlike the fields above, an absent URL resets the field to null instead of keeping the
    // current value.
    myBrowserUrl = readOption(element, BROWSER_URL_KEY);
    // An absent option gives false, because Boolean.parseBoolean(null) is false. Only "true", in
    // any letter case, gives true.
    myLaunchJavascriptDebugger = Boolean.parseBoolean(readOption(element, JS_DEBUGGER_KEY));
    // An absent option gives an empty string, not the previous value.
    myDummyAppLocation = StringUtil.notNullize(readOption(element, DUMMY_APP_KEY));
    myScriptArgs = StringUtil.notNullize(readOption(element, SCRIPT_ARGS_KEY));
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeOption(element, IP_KEY, myIPAddr);
    writeOption(element, PORT_KEY, myPort);
    writeOption(element, SERVER_TYPE_KEY, myServerType);
    writeOption(element, ENVIRONMENT_KEY, myRailsEnvironmentType);
    // A null URL writes no option, which readExternal reads back as null.
    if (myBrowserUrl != null) {
      writeOption(element, BROWSER_URL_KEY, myBrowserUrl);
    }
    writeOption(element, JS_DEBUGGER_KEY, String.valueOf(myLaunchJavascriptDebugger));
    writeOption(element, DUMMY_APP_KEY, myDummyAppLocation);
    writeOption(element, SCRIPT_ARGS_KEY, myScriptArgs);
    // This runs after every option is written, so it also sees the values written above.
    collapsePathsRecursively(element);
  }

  @Override
  @NotNull
  public String getIPAddr() {
    return myIPAddr;
  }

  @Override
  public void setIPAddr(String addr) {
    // Null becomes an empty string, which keeps the @NotNull promise of getIPAddr.
    myIPAddr = StringUtil.notNullize(addr);
  }

  @Override
  public String getPort() {
    return myPort;
  }

  @Override
  public void setPort(String port) {
    // The port is stored as typed. Only validateConfiguration checks that it is a number in
    // 0..65535.
    myPort = port;
  }

  @Override
  @NotNull
  public String getServerType() {
    return myServerType;
  }

  @Override
  public void setServerType(@NotNull String type) {
    myServerType = type;
  }

  @Override
  @NotNull
  public String getRailsEnvironmentType() {
    return myRailsEnvironmentType;
  }

  @Override
  public void setRailsEnvironmentType(@NotNull String type) {
    myRailsEnvironmentType = type;
  }

  @Override
  public String getBrowserUrl() {
    return myBrowserUrl;
  }

  @Override
  public void setBrowserUrl(String url) {
    myBrowserUrl = url;
  }

  @Override
  public boolean isLaunchJavascriptDebugger() {
    return myLaunchJavascriptDebugger;
  }

  @Override
  public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
    myLaunchJavascriptDebugger = launchJavascriptDebugger;
  }

  @Override
  public String getDummyAppLocation() {
    return myDummyAppLocation;
  }

  @Override
  public void setDummyAppLocation(String appDir) {
    myDummyAppLocation = asSysIndependentPath(appDir);
  }

  @Override
  public String getScriptArgs() {
    return myScriptArgs;
  }

  @Override
  public void setScriptArgs(String args) {
    myScriptArgs = StringUtil.notNullize(args);
  }
}

/*
 * Checks run before a Rails run configuration starts, each reporting a problem through
 * RunConfigurationUtil.throwExecutionOrRuntimeException with the caller's throwExecutionException
 * flag passed along. inspectRailsSDK adds a Rails check on top of the general SDK inspection. The
 * two server-gem checks split on whether the server runs under JRuby, and both read the server
 * type from the configuration as the gem name. isRails30Server tells from a script path whether
 * the server is started through the rails command script.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RailsRunConfigurationUtil {
  private RailsRunConfigurationUtil() {
  }

  /**
   * Runs the general SDK inspection first, then requires that either the SDK or the module
   * provides Rails.
   */
  public static void inspectRailsSDK(AbstractRubyRunConfiguration runConfiguration, boolean throwExecutionException) throws Exception {
    RunConfigurationUtil.inspectSDK(runConfiguration, throwExecutionException);
    Module module = runConfiguration.getModule();

    if (!RailsUtil.hasRailsSupportInSDKOrModule(runConfiguration.getSdk(), module)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("sdk.error.no.rails.found"), throwExecutionException);
    }
  }

  /**
   * For JRuby-hosted servers the server type serves both as gem name and as executable script
   * name. Messages use the gem's display title rather than its raw name.
   */
  public static void inspectJrubyServerGem(RailsServerRunConfiguration serverRunConfiguration, boolean throwExecutionException) throws Exception {
    String serverGemName = serverRunConfiguration.getServerType();
    String title = ExternalRailsSettings.getServerGemTitle(serverGemName);
    Sdk sdk = serverRunConfiguration.getSdk();
    if (!JRubySdkUtil.isJRubySDK(sdk)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("sdk.error.jruby.jdk.type.incorrect", title), throwExecutionException);
    }
    Module module = serverRunConfiguration.getModule();
    if (!GemUtil.isGemExecutableRubyScriptExists(module, sdk, serverGemName, serverGemName)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("sdk.error.no.server.gem.found", title), throwExecutionException);

    }
  }

  /**
   * No gem is required for the default server, for WEBrick (matched case-insensitively) or for
   * Zeus. Otherwise a valid gem named by the lower-cased server type is looked up.
   */
  public static void inspectNotJrubyServerGem(RailsServerRunConfiguration serverRunConfiguration, boolean throwExecutionException) throws Exception {
    String railsServerGemName = serverRunConfiguration.getServerType();

    if (serverRunConfiguration.isDefault()) return;
    if (serverRunConfiguration.getServerType().equalsIgnoreCase("webrick")) return;
    if (serverRunConfiguration.isZeusServer()) return;
    boolean gemIsOk = false;
    boolean isRails3App = false;
    Module module = serverRunConfiguration.getModule();
    // Rails 3 and newer apps are checked against the module's gems, and older or module-less
    // configurations against the SDK's. With no SDK, gemIsOk stays false and the error is
    // reported.
    if (module != null && RailsUtil.isRails3OrNewerApplication(module)) {
      isRails3App = true;
      final GemInfo gemInfo = GemSearchUtil.findGem(module, railsServerGemName.toLowerCase());
      if (gemInfo != null && gemInfo.isValid()) {
        gemIsOk = true;
      }

    } else {
      Sdk sdk = serverRunConfiguration.getSdk();
      if (sdk != null) {
        GemInfo gemInfo = GemSearchUtil.findGem(sdk, railsServerGemName.toLowerCase());
        if (gemInfo != null && gemInfo.isValid()) gemIsOk = true;
      }
    }
    if (!gemIsOk) {
      String message;
      // The message key differs for Rails 3+ apps, matching where the gem was searched.
      if (isRails3App) {
        message = RBundle.message("sdk.error.no.server.gem.found.rails3", railsServerGemName);
      } else {
        message = RBundle.message("sdk.error.no.server.gem.found", railsServerGemName);
      }
      RunConfigurationUtil.throwExecutionOrRuntimeException(message, throwExecutionException);
    }
  }

  /**
   * The path is converted to forward slashes first, so C:\app\bin\rails also matches, while
   * /app/script/server gives false.
   */
  public static boolean isRails30Server(String script) {
    return FileUtil.toSystemIndependentName(script).endsWith("script/rails") ||
           FileUtil.toSystemIndependentName(script).endsWith("bin/rails");
  }
}

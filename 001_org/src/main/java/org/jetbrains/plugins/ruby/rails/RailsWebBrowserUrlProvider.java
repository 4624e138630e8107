/*
 * Builds the URL that opening a Rails controller action or view in a browser should load. The
 * controller and action come either from the Ruby method enclosing the request's element or from
 * the view file. The module's route parser turns them into a path that is appended to a server
 * base URL. canHandleElement decides, under a read action, whether a request qualifies. getUrl
 * throws BrowserException with a message when the controller or action can't be resolved, or when
 * the file is a layout. The base URL is chosen from the Rails server run configurations,
 * preferring one that is running.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RailsWebBrowserUrlProvider extends WebBrowserUrlProvider {
  @Nullable
  protected Url getUrl(@NotNull final OpenInBrowserRequest request, @NotNull final VirtualFile virtualFile) throws BrowserException {
    String controller;
    String action;
    Module module;
    // Inside a method, the enclosing class must resolve to a controller and the method to an
    // action, or an error naming the file or method is thrown.
    final RMethod method = RubyPsiUtil.getInstance().getContainingRMethod(request.getElement());
    if (method != null) {
      String methodName = method.getName();
      final RClass clazz = RubyPsiUtil.getInstance().getContainingRClassByContainer(method);
      final RailsController rController = clazz != null ? RailsController.fromClass(clazz) : null;
      if (clazz == null || rController == null) {
        throw new BrowserException(RBundle.message("rails.web.preview.unknown.controller", virtualFile.getPresentableUrl()));
      }
      controller = rController.getQualifiedName();
      final RailsAction rAction = RailsAction.fromMethod(method);
      if (rAction == null) {
        throw new BrowserException(RBundle.message("rails.web.preview.unknown.action", methodName, controller));
      }
      action = rAction.getName();
      module = rController.getModule();
    }
    else {
      // Outside any method the file must be a view; layouts get their own message because they are
      // not mapped to one action here.
      final RailsView view = RailsView.fromFile(request.getFile());
      if (view == null) {
        if (RailsLayout.fromFile(request.getFile()) != null) {
          throw new BrowserException(RBundle.message("rails.web.preview.unsupported.layouts"));
        }
        throw new BrowserException(RBundle.message("rails.web.preview.unknown.controller", virtualFile.getPresentableUrl()));
      }
      // The view's name stands in for the action, so a view named show under a users controller
      // maps to the show action.
      action = view.getName();
      controller = view.getController().getQualifiedName();
      module = view.getModule();
    }

    return Urls.parseFromIdea(getServerUrl(request.getProject()) + RouteParser.getInstance(module).getUrlFor(controller, action));
  }

  @Override
  public boolean canHandleElement(@NotNull final OpenInBrowserRequest request) {
    // PSI is read inside a read action. A method counts only if fromControllerMethod accepts it as
    // an action; otherwise the check falls through to the view test, so a non-action method in a
    // controller file gives false.
    return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      public Boolean compute() {
        final RailsController controller = RailsController.fromFile(request.getFile());
        final RMethod railsAction = controller != null ? RubyPsiUtil.getInstance().getContainingRMethod(request.getElement()) : null;
        if (railsAction != null && RailsAction.fromControllerMethod(controller, railsAction) != null) {
          return true;
        }
        final RailsView view = RailsView.fromFile(request.getFile());
        return view != null;
      }
    });
  }

  /**
   * The first running configuration wins at once. Otherwise the last development configuration is
   * used, then the last non-development one, and localhost:3000 when none exist. For example,
   * production A and development B, both stopped, give B's address whatever their order.
   */
  private static String getServerUrl(Project project) {
    String developmentServerUrl = null;
    String defaultServerUrl = buildServerUrl("localhost", "3000");
    for (RunConfiguration configuration : RunManager.getInstance(project).getConfigurationsList(RailsServerRunConfigurationType.getInstance())) {
      RailsServerRunConfiguration railsConfiguration = (RailsServerRunConfiguration) configuration;
      final String ip = railsConfiguration.getIPAddr();
      final String port = railsConfiguration.getPort();
      if (isRunning(railsConfiguration)) {
        return buildServerUrl(ip, port);
      }
      else if ("development".equals(railsConfiguration.getRailsEnvironmentType())) {
        developmentServerUrl = buildServerUrl(ip, port);
      }
      else {
        defaultServerUrl = buildServerUrl(ip, port);
      }
    }
    return developmentServerUrl != null ? developmentServerUrl : defaultServerUrl;
  }

  private static String buildServerUrl(String host, String port) {
    return "http://" + host + ":" + port + "/";
  }

  /**
   * A configuration counts as running when any run content descriptor has a display name equal to
   * the configuration's name; only names are compared.
   */
  private static boolean isRunning(RailsServerRunConfiguration configuration) {
    for (RunContentDescriptor descriptor : ExecutionManager.getInstance(configuration.getProject()).getContentManager().getAllDescriptors()) {
      if (configuration.getName().equals(descriptor.getDisplayName())) {
        return true;
      }
    }
    return false;
  }
}

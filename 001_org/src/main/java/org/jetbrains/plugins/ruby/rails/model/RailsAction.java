package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * An action: a public instance method of a controller; its views are the templates of the
 * controller's views folder named as the method (index.html.erb, index.json.jbuilder).
 */
public class RailsAction extends RailsItem {
  @NotNull private final RailsController myController;
  @NotNull private final RMethod myMethod;

  private RailsAction(@NotNull final RailsController controller, @NotNull final RMethod method) {
    super(controller.getModule());
    myController = controller;
    myMethod = method;
  }

  /**
   * Null for singleton or non-public methods and for methods not written directly in a
   * controller class.
   */
  @Nullable
  public static RailsAction fromMethod(@Nullable final RMethod method) {
    if (!isAction(method)) return null;
    final RContainer parent = method.getParentContainer();
    final RailsController controller = parent instanceof RClass ? RailsController.fromClass((RClass) parent) : null;
    return controller != null ? new RailsAction(controller, method) : null;
  }

  /**
   * The action of the given name written in the controller class; null when there is none.
   */
  @Nullable
  public static RailsAction fromControllerMethod(@NotNull final RailsController controller, @Nullable final String actionName) {
    final RMethod method = controller.findOwnMethod(actionName);
    return isAction(method) ? new RailsAction(controller, method) : null;
  }

  /**
   * The method as an action of the controller; null when it is no action or written elsewhere.
   */
  @Nullable
  public static RailsAction fromControllerMethod(@NotNull final RailsController controller, @Nullable final RMethod method) {
    return isAction(method) && method.getParentContainer() == controller.getRClass() ? new RailsAction(controller, method) : null;
  }

  private static boolean isAction(@Nullable final RMethod method) {
    return method != null && !(method instanceof RSingletonMethod) && method.getVisibility() == Visibility.PUBLIC;
  }

  @NotNull
  public RailsController getController() {
    return myController;
  }

  @NotNull
  public RMethod getMethod() {
    return myMethod;
  }

  public String getName() {
    return myMethod.getName();
  }

  /**
   * One view per format, in the order of the folder.
   */
  @NotNull
  public List<RailsView> getViews() {
    final List<RailsView> result = new ArrayList<RailsView>();
    final VirtualFile viewsFolder = myController.getViewsFolder();
    if (viewsFolder != null) {
      for (VirtualFile file : viewsFolder.getChildren()) {
        final RailsView view = RailsView.fromFile(file, myModule);
        if (view != null && !view.isPartial() && view.getName().equals(getName())) result.add(view);
      }
    }
    return result;
  }
}

package org.jetbrains.plugins.ruby.rails.routes;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The routes a Rails application's config/routes.rb draws: the named ones (whose names give the
 * "_url" and "_path" helpers) with the calls declaring them, and the paths of controller actions.
 * Read are the Rails 2 forms (map.name 'path', :controller => ..., :action => ...; map.resources;
 * map.root) and the Rails 3 forms (get/post/put/patch/delete/match 'path' => 'controller#action',
 * :as => :name; root; resources and resource, in namespaces and nested).
 */
public class RouteParser {
  @NonNls private static final String ROOT = "root";
  @NonNls private static final String NAMESPACE = "namespace";
  @NonNls private static final String RESOURCES = "resources";
  @NonNls private static final String RESOURCE = "resource";
  @NonNls private static final String CONNECT = "connect";
  @NonNls private static final String[] VERBS = {"get", "post", "put", "patch", "delete", "match"};

  @NotNull private final InflectorService myInflector;
  private final Map<String, RCall> myNamedRoutes = new LinkedHashMap<String, RCall>();
  /**
   * "controller#action" to the path that leads to it, without the leading "/"; the first route
   * drawn wins, as in Rails.
   */
  private final Map<String, String> myPaths = new HashMap<String, String>();
  /**
   * The controller prefix of the namespaces being read ("admin/"), empty outside them.
   */
  private String myControllerPrefix = "";

  private RouteParser(@NotNull final Module module) {
    myInflector = InflectorService.getInstance(module);
  }

  /**
   * The routes of the module's Rails application as its routes file now reads; none when the
   * module has no Rails application or no routes file.
   */
  @NotNull
  public static RouteParser getInstance(@NotNull final Module module) {
    final RouteParser parser = new RouteParser(module);
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile routesFile = app != null ? app.getRoutesFile() : null;
    final PsiFile file = routesFile != null ? PsiManager.getInstance(module.getProject()).findFile(routesFile) : null;
    if (file != null) {
      parser.parseChildren(file, "", "");
    }
    return parser;
  }

  /**
   * The names of the named routes, in the order they are drawn.
   */
  @NotNull
  public Collection<String> getNamedRoutes() {
    return Collections.unmodifiableSet(myNamedRoutes.keySet());
  }

  /**
   * The call that declares the named route, null for a name that is none.
   */
  @Nullable
  public RCall getDeclaration(@NotNull final String routeName) {
    return myNamedRoutes.get(routeName);
  }

  /**
   * The path of the controller's action, without the leading "/": the path of the first route
   * that leads there, else the path Rails' default route ":controller/:action" gives it ("users"
   * for the index action).
   */
  @NotNull
  public String getUrlFor(@NotNull final String controller, @NotNull final String action) {
    final String path = myPaths.get(controller + "#" + action);
    if (path != null) return path;
    return "index".equals(action) ? controller : controller + "/" + action;
  }

  private void parseChildren(@NotNull final PsiElement parent, @NotNull final String namePrefix, @NotNull final String pathPrefix) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RBlockCall) {
        final PsiElement call = ((RBlockCall)child).getCall();
        final PsiElement block = ((RBlockCall)child).getBlock();
        if (call instanceof RCall && block != null) {
          parseBlockCall((RCall)call, block, namePrefix, pathPrefix);
          continue;
        }
      }
      if (child instanceof RCall) {
        parseCall((RCall)child, namePrefix, pathPrefix);
      }
      else {
        parseChildren(child, namePrefix, pathPrefix);
      }
    }
  }

  /**
   * A namespace adds its name to the names, paths and controllers of the routes in its block; a
   * resource adds its member prefix ("user_", "users/:user_id/") to those nested in it.
   */
  private void parseBlockCall(@NotNull final RCall call, @NotNull final PsiElement block,
                              @NotNull final String namePrefix, @NotNull final String pathPrefix) {
    final String command = getCommandName(call);
    final String name = getFirstValue(call);
    if (NAMESPACE.equals(command) && name != null) {
      final String outerControllerPrefix = myControllerPrefix;
      myControllerPrefix = outerControllerPrefix + name + "/";
      parseChildren(block, namePrefix + name + "_", pathPrefix + name + "/");
      myControllerPrefix = outerControllerPrefix;
      return;
    }
    parseCall(call, namePrefix, pathPrefix);
    if ((RESOURCES.equals(command) || RESOURCE.equals(command)) && name != null) {
      final String singular = RESOURCES.equals(command) ? myInflector.singularize(name) : name;
      final String memberPath = RESOURCES.equals(command) ? name + "/:" + singular + "_id/" : name + "/";
      parseChildren(block, namePrefix + singular + "_", pathPrefix + memberPath);
    }
    else {
      parseChildren(block, namePrefix, pathPrefix);
    }
  }

  private void parseCall(@NotNull final RCall call, @NotNull final String namePrefix, @NotNull final String pathPrefix) {
    final String command = getCommandName(call);
    if (command == null) return;
    final String target = getOption(call, "to");
    final String controllerOption = getOption(call, "controller");
    final String actionOption = getOption(call, "action");
    final String as = getOption(call, "as");
    if (RESOURCES.equals(command) || RESOURCE.equals(command)) {
      final boolean plural = RESOURCES.equals(command);
      for (String name : getValues(call)) {
        final String singular = plural ? myInflector.singularize(name) : name;
        final String path = pathPrefix + name;
        final String controller = controllerOption != null ? controllerOption : plural ? name : myInflector.pluralize(name);
        addRoute(call, namePrefix + name, plural ? controller + "#index" : controller + "#show", path);
        addRoute(call, "new_" + namePrefix + singular, controller + "#new", path + "/new");
        addRoute(call, "edit_" + namePrefix + singular, controller + "#edit", path + (plural ? "/:id/edit" : "/edit"));
        if (plural) addRoute(call, namePrefix + singular, controller + "#show", path + "/:id");
      }
      return;
    }
    final String firstValue = getFirstValue(call);
    if (ROOT.equals(command)) {
      addRoute(call, namePrefix + ROOT, target != null ? target : firstValue != null ? firstValue : action(controllerOption, actionOption),
               StringUtil.trimEnd(pathPrefix, "/"));
      return;
    }
    for (String verb : VERBS) {
      if (verb.equals(command)) {
        final RAssoc pathToTarget = getPathToTarget(call);
        final String path = pathToTarget != null ? valueOf(pathToTarget.getKey()) : firstValue;
        if (path == null) return;
        final String to = pathToTarget != null ? valueOf(pathToTarget.getValue()) : target;
        addRoute(call, as != null ? namePrefix + as : null,
                 to != null ? to : action(controllerOption, actionOption), pathPrefix + StringUtil.trimStart(path, "/"));
        return;
      }
    }
    // map.name 'path', :controller => ..., :action => ... (Rails 2): the name is the command;
    // map.connect draws an unnamed route
    final RPsiElement psiCommand = call.getPsiCommand();
    if (firstValue != null && psiCommand != null && !psiCommand.getText().equals(command)) {
      addRoute(call, CONNECT.equals(command) ? null : namePrefix + command, action(controllerOption, actionOption),
               pathPrefix + StringUtil.trimStart(firstValue, "/"));
    }
  }

  private void addRoute(@NotNull final RCall call, @Nullable final String name, @Nullable final String target, @NotNull final String path) {
    if (name != null && !myNamedRoutes.containsKey(name)) {
      myNamedRoutes.put(name, call);
    }
    if (target != null && target.indexOf('#') > 0 && !myPaths.containsKey(myControllerPrefix + target)) {
      myPaths.put(myControllerPrefix + target, StringUtil.trimEnd(path, "(.:format)"));
    }
  }

  @Nullable
  private static String action(@Nullable final String controller, @Nullable final String action) {
    return controller != null ? controller + "#" + (action != null ? action : "index") : null;
  }

  /**
   * The called method's name without its receiver: "resources" for map.resources.
   */
  @Nullable
  private static String getCommandName(@NotNull final RCall call) {
    final String command = call.getCommand();
    final int dot = command.lastIndexOf('.');
    return dot >= 0 ? command.substring(dot + 1) : command;
  }

  /**
   * The arguments that are plain values (symbols and strings), in order.
   */
  @NotNull
  private static List<String> getValues(@NotNull final RCall call) {
    final List<String> values = new ArrayList<String>();
    for (RPsiElement argument : call.getArguments()) {
      final String value = valueOf(argument);
      if (value != null) values.add(value);
    }
    return values;
  }

  @Nullable
  private static String getFirstValue(@NotNull final RCall call) {
    final List<RPsiElement> arguments = call.getArguments();
    return arguments.isEmpty() ? null : valueOf(arguments.get(0));
  }

  /**
   * The value of the option of the call's hash argument (:as => :name or as: 'name').
   */
  @Nullable
  private static String getOption(@NotNull final RCall call, @NotNull final String key) {
    for (RAssoc assoc : getAssocs(call)) {
      if (key.equals(keyOf(assoc))) return valueOf(assoc.getValue());
    }
    return null;
  }

  /**
   * The pair 'path' => 'controller#action' of a Rails 3 route, whose key is a string.
   */
  @Nullable
  private static RAssoc getPathToTarget(@NotNull final RCall call) {
    for (RAssoc assoc : getAssocs(call)) {
      if (assoc.getKey() instanceof RStringLiteral) return assoc;
    }
    return null;
  }

  @NotNull
  private static List<RAssoc> getAssocs(@NotNull final RCall call) {
    final List<RAssoc> result = new ArrayList<RAssoc>();
    for (RPsiElement argument : call.getArguments()) {
      if (argument instanceof RAssoc) {
        result.add((RAssoc)argument);
      }
      else if (argument instanceof RAssocList) {
        for (RPsiElement element : ((RAssocList)argument).getElements()) {
          if (element instanceof RAssoc) result.add((RAssoc)element);
        }
      }
    }
    return result;
  }

  @Nullable
  private static String keyOf(@NotNull final RAssoc assoc) {
    final RPsiElement key = assoc.getKey();
    final String value = valueOf(key);
    return value != null ? value : assoc.getKeyText();
  }

  @Nullable
  private static String valueOf(@Nullable final PsiElement element) {
    if (element instanceof RSymbol) return ((RSymbol)element).getValue();
    // a symbol the parser leaves as a plain element (:name)
    if (element instanceof RPsiElement && !(element instanceof RAssoc) && !(element instanceof RAssocList)
        && element.getText().startsWith(":")) return element.getText().substring(1);
    if (element instanceof RStringLiteral && !((RStringLiteral)element).hasExpressionSubstitutions()) {
      return RubyPsiUtil.getInstance().getElementText(element);
    }
    return null;
  }
}

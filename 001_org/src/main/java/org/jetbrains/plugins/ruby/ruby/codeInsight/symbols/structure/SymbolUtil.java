package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * Lookups in the symbol tree.
 */
public class SymbolUtil {
  private SymbolUtil() {
  }

  /**
   * The method an alias names by its old name, among the methods of the alias's parent; null when
   * the symbol is no alias or the method is not there.
   */
  @Nullable
  public static Symbol getMethodSymbolByAlias(@Nullable final Symbol alias) {
    if (alias == null || alias.getType() != Type.ALIAS || !(alias instanceof AliasSymbol)) return null;
    final String oldName = ((AliasSymbol)alias).getOldName();
    final Symbol parent = alias.getParentSymbol();
    if (oldName == null || parent == null) return null;
    for (Symbol method : parent.getChildren(Types.METHODS, alias.getPsiElement())) {
      if (oldName.equals(method.getName())) return method;
    }
    return null;
  }

  public static boolean isClassOrModuleSymbol(@Nullable final Type type) {
    return Types.MODULE_OR_CLASS.contains(type);
  }

  /**
   * The names from the top of the tree down to the symbol, joined with "::" (files and unnamed
   * symbols left out), e.g. "A::B::C".
   */
  @NotNull
  public static String getSymbolFullPath(@NotNull final Symbol symbol) {
    return StringUtil.join(getPathNames(symbol), RNameUtilCore.SYMBOL_DELIMITER);
  }

  /**
   * As the full path, but a method-like symbol is joined to its owner with ".", e.g. "A::B.foo",
   * the form method names are registered under.
   */
  @NotNull
  public static String getSymbolFullQualifiedName(@NotNull final Symbol symbol) {
    final List<String> names = getPathNames(symbol);
    if (!Types.METHODS_LIKE.contains(symbol.getType()) || names.size() < 2) {
      return StringUtil.join(names, RNameUtilCore.SYMBOL_DELIMITER);
    }
    final String owner = StringUtil.join(names.subList(0, names.size() - 1), RNameUtilCore.SYMBOL_DELIMITER);
    return owner + "." + names.get(names.size() - 1);
  }

  @NotNull
  private static List<String> getPathNames(@NotNull final Symbol symbol) {
    final LinkedList<String> names = new LinkedList<String>();
    for (Symbol current = symbol; current != null; current = current.getParentSymbol()) {
      final String name = current.getName();
      if (current.getType() != Type.FILE && name != null && name.length() > 0) {
        names.addFirst(name);
      }
    }
    return names;
  }

  @NotNull
  public static TypeSet getClassTypes() {
    return Type.CLASS.asSet();
  }

  @NotNull
  public static TypeSet getModuleTypes() {
    return Type.MODULE.asSet();
  }

  /**
   * The symbol a qualified name, e.g. [A, B, C], names as seen from the anchor: its first name is
   * looked up among the children of the anchor, then of each symbol above it, and the rest is
   * followed down through classes and modules. The last name must be of one of the given types.
   */
  @Nullable
  public static Symbol findSymbol(@Nullable final Symbol anchor, @NotNull final List<String> path,
                                  @NotNull final TypeSet types, @Nullable final PsiElement invocationPoint) {
    if (path.isEmpty()) return null;
    for (Symbol scope = anchor; scope != null; scope = scope.getParentSymbol()) {
      Symbol current = scope;
      for (int i = 0; i < path.size() && current != null; i++) {
        current = findChild(current, path.get(i), i == path.size() - 1 ? types : Types.MODULE_OR_CLASS, invocationPoint);
      }
      if (current != null) return current;
    }
    // Top-level classes and modules of other files are found through the project's index.
    final Project project = anchor != null ? anchor.getProject() : invocationPoint != null ? invocationPoint.getProject() : null;
    return project != null ? findSymbol(project, types, path, invocationPoint) : null;
  }

  @Nullable
  private static Symbol findChild(@NotNull final Symbol parent, @NotNull final String name, @NotNull final TypeSet types,
                                  @Nullable final PsiElement invocationPoint) {
    for (Symbol child : parent.getChildren().getSymbolsOfTypes(types, invocationPoint)) {
      if (name.equals(child.getName())) return child;
    }
    return null;
  }

  /**
   * @return the symbol of a container: a file's TopLevelSymbol, a method's symbol or a class's or
   * module's symbol, under the symbols of the containers around it; null for null
   */
  @Nullable
  public static Symbol getSymbolByContainer(@Nullable final RContainer container) {
    if (container == null) {
      return null;
    }
    final RContainer parent = container instanceof RTopLevelContainer ? null : container.getParentContainer();
    return getSymbolByContainer(container, getSymbolByContainer(parent));
  }

  /**
   * @return the symbol of a container under the given parent symbol (a file's symbol has none)
   */
  @NotNull
  public static Symbol getSymbolByContainer(@NotNull final RContainer container, @Nullable final Symbol parent) {
    if (container instanceof RTopLevelContainer) {
      return new TopLevelSymbol((RTopLevelContainer)container);
    }
    if (container instanceof RMethod) {
      return new RMethodSymbolImpl((RMethod)container, parent);
    }
    // a framework's own symbol for the class or module (a Rails controller's...), made under the same parent
    final List<String> path = RContainerPresentationUtil.getContainerPath(container);
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      final Symbol symbol = provider.createSymbolByContainer(container, path, parent);
      if (symbol != null) return symbol;
    }
    return new ClassModuleSymbol(container, parent);
  }

  /**
   * @return the symbol of a file
   */
  @NotNull
  public static TopLevelSymbol getRootSymbol(@NotNull final RFile file) {
    return new TopLevelSymbol(file);
  }

  /**
   * A class or module of the project by its fully qualified name, e.g. "A::B", found through the
   * class/module name index; null when none (or while indexing is in progress).
   */
  @Nullable
  public static Symbol findSymbol(@NotNull final Project project, @NotNull final Type type, @NotNull final String fqn,
                                  @Nullable final PsiElement invocationPoint) {
    return findSymbol(project, type.asSet(), fqn, invocationPoint);
  }

  @Nullable
  public static Symbol findSymbol(@NotNull final Project project, @NotNull final TypeSet types, @NotNull final String fqn,
                                  @Nullable final PsiElement invocationPoint) {
    return findSymbol(project, types, RNameUtilCore.getPath(fqn.startsWith("::") ? fqn.substring(2) : fqn), invocationPoint);
  }

  /**
   * A class or module of the project by the names of its path, e.g. [A, B] for A::B.
   */
  @Nullable
  public static Symbol findSymbol(@NotNull final Project project, @NotNull final TypeSet types, @NotNull final List<String> path,
                                  @Nullable final PsiElement invocationPoint) {
    if (path.isEmpty() || DumbService.getInstance(project).isDumb()) return null;
    for (RContainer container : RubyClassModuleNameIndex.find(project, path.get(path.size() - 1), GlobalSearchScope.allScope(project))) {
      if (types.contains(container.getSymbolType()) && path.equals(RContainerPresentationUtil.getContainerPath(container))) {
        return getSymbolByContainer(container);
      }
    }
    return null;
  }

  @Nullable
  public static Symbol findClassOrModule(@NotNull final Project project, @NotNull final String fqn) {
    return findSymbol(project, Types.MODULE_OR_CLASS, fqn, null);
  }

  /**
   * The members of a class or module that the context accepts: its own children first, then those
   * of the modules it includes (and, in class context, extends), then those of its superclass chain
   * (each seen through the superclass context), last, in class context, the instance members of Class
   * (of Module for a module); a name already found hides the same name further up.
   */
  @NotNull
  public static List<Symbol> collectMembersWithCache(@NotNull final Symbol symbol, @NotNull final Context context,
                                                     @NotNull final SymbolFilter filter, @Nullable final PsiElement place) {
    final List<Symbol> result = new ArrayList<Symbol>();
    final Set<String> names = new HashSet<String>();
    final Set<Symbol> visited = new HashSet<Symbol>();
    collectMembers(symbol, context, filter, place, result, names, visited);
    final Type type = symbol.getType();
    if (context.getAccess().acceptClass() && (type == Type.CLASS || type == Type.MODULE)) {
      final Symbol meta = findSymbol(symbol.getProject(), Type.CLASS, type == Type.CLASS ? "Class" : "Module", null);
      if (meta != null) collectMembers(meta, Context.INSTANCE, filter, place, result, names, visited);
    }
    return result;
  }

  private static void collectMembers(@NotNull final Symbol symbol, @NotNull final Context context, @NotNull final SymbolFilter filter,
                                     @Nullable final PsiElement place, @NotNull final List<Symbol> result,
                                     @NotNull final Set<String> names, @NotNull final Set<Symbol> visited) {
    Symbol current = symbol;
    Context currentContext = context;
    while (current != null && visited.add(current)) {
      for (Symbol child : current.getChildren().getSymbolsOfTypes(new TypeSet(Type.values()), place)) {
        if (child.getName() != null && !names.contains(child.getName()) && currentContext.accept(child) && filter.accept(child)) {
          names.add(child.getName());
          result.add(child);
        }
      }
      if (current instanceof ClassModuleSymbol) {
        final ClassModuleSymbol classOrModule = (ClassModuleSymbol) current;
        for (Symbol module : classOrModule.getIncludeSymbols(place)) {
          collectMembers(module, currentContext.includeContext(current, module), filter, place, result, names, visited);
        }
        if (currentContext.getAccess().acceptClass()) {
          for (Symbol module : classOrModule.getExtendSymbols(place)) {
            collectMembers(module, currentContext.extendContext(current), filter, place, result, names, visited);
          }
        }
      }
      final PsiElement element = current.getPsiElement();
      final Symbol superClass = element instanceof RClass ? ((RClass) element).resolveSuperClassSymbol(place) : null;
      if (superClass != null) currentContext = currentContext.superclassContext(superClass);
      current = superClass;
    }
  }

  @Nullable
  public static Symbol findSymbolInHierarchy(@NotNull final Symbol symbol, @NotNull final String name, @NotNull final Context context,
                                             @NotNull final SymbolFilter filter, @Nullable final PsiElement place) {
    for (Symbol member : collectMembersWithCache(symbol, context, filter, place)) {
      if (name.equals(member.getName())) return member;
    }
    return null;
  }

  @Nullable
  public static Symbol findSymbolInHierarchy(@NotNull final Symbol symbol, @NotNull final String name, @NotNull final TypeSet types,
                                             @NotNull final Context context, @Nullable final PsiElement place) {
    return findSymbolInHierarchy(symbol, name, context, types.getFilter(), place);
  }

  /**
   * The symbol names at the element are looked up in: the first a symbol provider gives there (a
   * Rails view's or controller's symbol...), else the symbol of the code the element is in.
   */
  @Nullable
  public static Symbol getScopeContext(@Nullable final PsiElement element) {
    if (element == null) return null;
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      final Symbol scope = provider.getSymbolScope(element);
      if (scope != null) return scope;
    }
    return getPsiScopeContext(element);
  }

  /**
   * The symbol of the code the element is in: its method, class or module, or its file; null
   * outside of Ruby code.
   */
  @Nullable
  public static Symbol getPsiScopeContext(@Nullable final PsiElement element) {
    return getSymbolByContainer(PsiTreeUtil.getParentOfType(element, RContainer.class, false));
  }

  /**
   * The symbol a name stands for where the element is: first among the members of the element's
   * scope (a method's own class, seen through the access context, superclasses included), then
   * classes, modules, constants and global variables of the scopes around it, last a class or
   * module of the project by that name.
   *
   * @param invocationPoint the element the lookup is made for (declarations after it may be left
   *                        out)
   */
  @Nullable
  public static Symbol findSymbolInContext(@NotNull final PsiElement element, @Nullable final String name, @NotNull final TypeSet types,
                                           @NotNull final Context context, @Nullable final PsiElement invocationPoint) {
    if (name == null || name.length() == 0) return null;
    Symbol scope = getPsiScopeContext(element);
    if (scope != null && Types.METHODS.contains(scope.getType())) {
      for (Symbol child : scope.getChildren().getSymbolsOfTypes(types, invocationPoint)) {
        if (name.equals(child.getName())) return child;
      }
      if (scope.getParentSymbol() != null) scope = scope.getParentSymbol();
    }
    if (scope != null) {
      final Symbol member = findSymbolInHierarchy(scope, name, types, context, invocationPoint);
      if (member != null) return member;
      final List<Type> constants = new ArrayList<Type>();
      for (Type type : types.toArray()) {
        if (Types.MODULE_OR_CLASS_OR_CONSTANT.contains(type) || type == Type.GLOBAL_VARIABLE) constants.add(type);
      }
      final TypeSet constantTypes = new TypeSet(constants.toArray(new Type[constants.size()]));
      for (Symbol outer = scope.getParentSymbol(); outer != null && !constants.isEmpty(); outer = outer.getParentSymbol()) {
        final Symbol constant = findSymbolInHierarchy(outer, name, constantTypes, Context.CLASS_PRIVATE, invocationPoint);
        if (constant != null) return constant;
      }
    }
    // a framework's scope at the element (a Rails controller's helpers and routes...)
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      final Symbol providerScope = provider.getSymbolScope(element);
      final Symbol member = providerScope != null ? findSymbolInHierarchy(providerScope, name, types, context, invocationPoint) : null;
      if (member != null) return member;
    }
    return findSymbol(element.getProject(), types, java.util.Collections.singletonList(name), invocationPoint);
  }

  /**
   * A qualified name, e.g. [A, B, foo]: its first name is found in the context, the rest down
   * through classes and modules; the last name must be of one of the given types.
   */
  @Nullable
  public static Symbol findSymbolInContext(@NotNull final PsiElement element, @NotNull final List<String> path, @NotNull final TypeSet types,
                                           @NotNull final Context context, @Nullable final PsiElement invocationPoint) {
    if (path.isEmpty()) return null;
    Symbol current = findSymbolInContext(element, path.get(0), path.size() == 1 ? types : Types.MODULE_OR_CLASS, context, invocationPoint);
    for (int i = 1; i < path.size() && current != null; i++) {
      current = findChild(current, path.get(i), i == path.size() - 1 ? types : Types.MODULE_OR_CLASS, invocationPoint);
    }
    return current;
  }

  /**
   * @return whether the symbol is defined at the top level of a file (or above all files)
   */
  public static boolean isTopLevelSymbol(@NotNull final Symbol symbol) {
    final Symbol parent = symbol.getParentSymbol();
    return parent == null || parent.getType() == Type.FILE;
  }

  /**
   * @return whether the name an include or extend is given is no constant path but a module made
   * in place (include Module.new { ... })
   */
  public static boolean isAnonymousModule(@NotNull final RQualifiedName name) {
    final List<String> path = name.getPath();
    if (path.isEmpty()) return true;
    for (String part : path) {
      if (!TextUtil.isCID(part)) return true;
    }
    return false;
  }

  /**
   * The member of the symbol (superclasses included) with that name, of one of the types, as the
   * context sees it.
   */
  @Nullable
  public static Symbol findSymbol(@NotNull final Symbol symbol, @NotNull final String name, @NotNull final TypeSet types,
                                  @NotNull final Context context, @Nullable final PsiElement invocationPoint) {
    return findSymbolInHierarchy(symbol, name, types, context, invocationPoint);
  }

  /**
   * A qualified name seen from the anchor: its first name among the members of the anchor (as the
   * context sees them) and of the symbols around it, the rest down through classes and modules.
   *
   * @param searchProject whether a name the scopes don't hold is looked for among the project's
   *                      classes and modules
   */
  @Nullable
  public static Symbol findSymbol(@NotNull final Symbol anchor, @NotNull final List<String> path, @NotNull final TypeSet types,
                                  @NotNull final Context context, @Nullable final PsiElement invocationPoint, final boolean searchProject) {
    if (path.isEmpty()) return null;
    final TypeSet firstTypes = path.size() == 1 ? types : Types.MODULE_OR_CLASS;
    Symbol current = findSymbolInHierarchy(anchor, path.get(0), firstTypes, context, invocationPoint);
    for (Symbol outer = anchor.getParentSymbol(); current == null && outer != null; outer = outer.getParentSymbol()) {
      current = findSymbolInHierarchy(outer, path.get(0), firstTypes, Context.CLASS_PRIVATE, invocationPoint);
    }
    if (current == null && searchProject) {
      current = findSymbol(anchor.getProject(), firstTypes, path.subList(0, 1), invocationPoint);
    }
    for (int i = 1; i < path.size() && current != null; i++) {
      current = findChild(current, path.get(i), i == path.size() - 1 ? types : Types.MODULE_OR_CLASS, invocationPoint);
    }
    return current;
  }

  /**
   * @return the class, module or file whose self the element runs in (methods are skipped); null
   * outside of Ruby code
   */
  @Nullable
  public static RContainer getContextContainer(@Nullable final PsiElement element) {
    RContainer container = PsiTreeUtil.getParentOfType(element, RContainer.class, false);
    while (container instanceof RMethod) {
      container = PsiTreeUtil.getParentOfType(container, RContainer.class, true);
    }
    return container;
  }

  /**
   * @return the full name of the class or module the symbol is defined in (e.g.
   * "ActiveRecord::QueryMethods" for its method where); null for none
   */
  @Nullable
  public static String getModuleName(@Nullable final Symbol symbol) {
    for (Symbol parent = symbol != null ? symbol.getParentSymbol() : null; parent != null; parent = parent.getParentSymbol()) {
      if (Types.MODULE_OR_CLASS.contains(parent.getType())) return getSymbolFullPath(parent);
    }
    return null;
  }

  /**
   * The symbol of a field as a variable of its scope: where the scope's data flow has the field
   * assigned before the place, its (first) assignment reaching it; null when none does.
   */
  @Nullable
  public static Symbol createLocalVariableSymbol(@NotNull final RField field, @NotNull final String name) {
    final Scope scope = ScopeUtil.getScope(field);
    final ScopeVariable variable = scope != null ? scope.getDeclaredVariable(field, name) : null;
    if (variable == null || variable.getDeclarations().isEmpty()) return null;
    return new PsiElementSymbol<RPsiElement>(variable.getDeclarations().iterator().next(), name, variable.getType());
  }
}

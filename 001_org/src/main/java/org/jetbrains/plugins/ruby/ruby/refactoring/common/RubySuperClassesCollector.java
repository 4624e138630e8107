/*
 * Collects the superclasses and mixed-in modules of a Ruby class or module into a map from each
 * container to the context it was reached in. `getSuperClasses` resolves the container's symbol
 * and walks its hierarchy with `SymbolScopeUtil.processSymbolChildren`. An instance of the
 * collector receives the superclass, include and extend callbacks and sends them all through
 * `collectSymbol`. The context passed in decides which kinds are kept, and `inContentOnly` limits
 * the result to files in a module's content roots.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

  public class RubySuperClassesCollector implements SymbolScopeUtil.SymbolHierarchyProcessor, SymbolProcessor {
    private final Symbol rootSymbol;
    private final Map<RContainer, Context> classesByContainer;
    private final boolean inContentOnly;

    private RubySuperClassesCollector(final Symbol rootSymbol,
                                      final Map<RContainer, Context> classesByContainer,
                                      final boolean inContentOnly) {
      this.rootSymbol = rootSymbol;
      this.classesByContainer = classesByContainer;
      this.inContentOnly = inContentOnly;
    }

    public boolean processSuperClassSymbol(final Symbol symbol,
                                           final Symbol classSymbol,
                                           final Context context) {
      return collectSymbol(classSymbol, context);
    }

    /**
     * The root symbol and top-level Object, Class and Module are never stored. For the built-ins
     * this returns false, so the walk does not go on past them. Classes are kept unless reached in
     * `CLASS_PRIVATE` context, and modules are always kept. A container reached twice keeps the
     * context of its last visit, because `put` replaces the earlier value.
     */
    private boolean collectSymbol(Symbol classSymbol, Context context) {
      if (classSymbol == null) return true;

      final String symbolsName = classSymbol.getName();
      // Don't search usages in Object and it's super classes
      final boolean isBuiltInClass = SymbolUtil.isTopLevelSymbol(classSymbol) &&
                                     ("Object".equals(symbolsName) ||
                                      "Class".equals(symbolsName) ||
                                      "Module".equals(symbolsName));
      // Don't add self class
      if (!isBuiltInClass && classSymbol != rootSymbol) {
        if (classSymbol.getType() == Type.CLASS && context != Context.CLASS_PRIVATE) {
          addSuperClass(classSymbol, context);
        }
        if (classSymbol.getType() == Type.MODULE) {
          // All modules
          addSuperClass(classSymbol, context);
        }
      }

      return !isBuiltInClass;
    }

    public boolean processIncludeSymbol(Symbol symbol, Symbol superModule, Context context) {
      return collectSymbol(superModule, context);
    }

    public boolean processExtendSymbol(Symbol symbol, Symbol superModule, Context context) {
      return collectSymbol(superModule, context);
    }

    /**
     * The cast assumes a class or module symbol's PSI element is an `RContainer`.
     */
    private void addSuperClass(final Symbol classSymbol, final Context context) {
      final RContainer container = (RContainer)classSymbol.getPsiElement();
      if (!inContentOnly || isInProjectContent(container)) {
        classesByContainer.put(container, context);
      }
    }

    /**
     * A container that belongs to no module is treated as being outside the content.
     */
    private static boolean isInProjectContent(@Nullable final RContainer container) {
      final Module module = container != null ? ModuleUtilCore.findModuleForPsiElement(container) : null;
      if (module == null) return false;

      final ModuleFileIndex moduleFileIndex = ModuleRootManager.getInstance(module).getFileIndex();
      final VirtualFile virtualFile = container.getContainingFile().getVirtualFile();
      return virtualFile != null && moduleFileIndex.isInContent(virtualFile);
    }

    /**
     * Plain symbol callbacks are ignored; only the hierarchy callbacks above collect anything.
     */
    public boolean process(Symbol symbol, Context context) {
      return true;
    }

    public String getName() {
      return null;
    }

    public PsiElement getInvocationPoint() {
      return rootSymbol.getPsiElement();
    }

    //// -----------------------------------
    //// Public collections interface
    //// -----------------------------------
    public static Map<RContainer, Context> getSuperClassesAndInstanceModules(final RContainer classOrModule,
                                                                             final boolean inContentOnly) {
      return getSuperClasses(classOrModule, Context.INSTANCE_PRIVATE, inContentOnly);
    }

    public static Map<RContainer, Context> getSuperClassesAndAllModules(final RContainer classOrModule, final boolean inContentOnly) {
      return getSuperClasses(classOrModule, Context.MIXED_PRIVATE, inContentOnly);
    }

    /**
     * Because classes are skipped in `CLASS_PRIVATE` context, this returns only modules, plus
     * superclass entries for none.
     */
    public static Map<RContainer, Context> getStaticModules(final RContainer classOrModule, final boolean inContentOnly) {
      return getSuperClasses(classOrModule, Context.CLASS_PRIVATE, inContentOnly);
    }

    /**
     * Returns an empty map when the container has no symbol. Otherwise the map is filled in place
     * by a collector rooted at that symbol, which is how the root itself is left out.
     */
    public static Map<RContainer, Context> getSuperClasses(final RContainer classOrModule,
                                                           final Context context,
                                                           final boolean inContentOnly) {
      final Symbol symbol = SymbolUtil.getSymbolByContainer(classOrModule);
      if (symbol == null) return Collections.emptyMap();
      
      final HashMap<RContainer, Context> result = new HashMap<RContainer, Context>();
      SymbolScopeUtil.processSymbolChildren(
        symbol, context, new RubySuperClassesCollector(symbol, result, inContentOnly)
      );

      return result;
    }
  }

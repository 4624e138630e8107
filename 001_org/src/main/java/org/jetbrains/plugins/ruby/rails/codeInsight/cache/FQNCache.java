/*
 * Caches index lookups of Ruby classes, modules and methods by fully qualified name for one
 * project, in two concurrent maps keyed by the joined name. One map holds explicit declarations
 * filtered by their qualifying path, the other implicit class and module declarations. Each value
 * pairs library-scope matches (first) with project-content matches (second). A miss computes the
 * value from the indexes and stores it, except in dumb mode or when an index is not ready, where
 * an empty pair is returned and nothing is stored.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyImplicitClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;

public class FQNCache extends AbstractRubyPsiModificationCache {
  private final static Logger log = Logger.getInstance(FQNCache.class);
  private final ConcurrentMap<String, Pair<Collection<RContainer>, Collection<RContainer>>> classCache = ContainerUtil.newConcurrentMap();
  private final ConcurrentMap<String, Pair<Collection<RContainer>, Collection<RContainer>>> implicitCache = ContainerUtil.newConcurrentMap();

  public Pair<Collection<RContainer>, Collection<RContainer>> get(@NotNull final Project project, @NotNull final TypeSet types, @NotNull List<String> fqn) {
    final String s = RNameUtilCore.getFullQualifiedNameByPath(fqn);

    Pair<Collection<RContainer>, Collection<RContainer>> stringCollectionPair = classCache.get(s);
    if (stringCollectionPair != null) {
      if (log.isDebugEnabled()) {
        log.info("Cache HIT: " + s);
      }
      return stringCollectionPair;
    }

    if (log.isDebugEnabled()) {
      log.info("Cache not found: " + s);
    }

    // While indexes are being rebuilt nothing can be looked up, so an empty pair is returned
    // without caching, and the first call after indexing computes the real value.
    if (DumbService.getInstance(myProject).isDumb()) {
      log.info("Dumb mode: return empty result");
      return Pair.empty();
    }

    // An empty pair from the computation is stored like any other result; an index exception
    // yields an empty pair that is not stored.
    stringCollectionPair = computeFQNCacheValue(project, types, fqn);
    if (stringCollectionPair == null) return Pair.empty();
    classCache.put(s, stringCollectionPair);
    return stringCollectionPair;
  }

  // returns implicitly declared classes and modules with the given qualified name
  public Pair<Collection<RContainer>, Collection<RContainer>> getImplicitDeclarations(@NotNull final Project project, @NotNull final TypeSet types,
                                                                                      @NotNull  List<String> fqn) {
    final String s = RNameUtilCore.getFullQualifiedNameByPath(fqn);

    Pair<Collection<RContainer>, Collection<RContainer>> stringCollectionPair = implicitCache.get(s);
    if (stringCollectionPair != null) {
      if (log.isDebugEnabled()) {
        log.info("Cache HIT: " + s);
      }
      return stringCollectionPair;
    }

    if (log.isDebugEnabled()) {
      log.info("Cache not found: " + s);
    }

    if (DumbService.getInstance(myProject).isDumb()) {
      log.info("Dumb mode: return empty result");
      return Pair.empty();
    }

    stringCollectionPair = computeImplicitDeclarationsCacheValue(project, types, fqn);
    // As in get, a null computation result is returned as an empty pair and is not stored.
    if (stringCollectionPair == null) return Pair.empty();
    implicitCache.put(s, stringCollectionPair);
    return stringCollectionPair;
  }

  public static FQNCache getInstance(Project project) {
    return ServiceManager.getService(project, FQNCache.class);
  }

  public FQNCache(Project project) {
    super(project);
  }

  
  /**
   * Entries are keyed by name and not by module, so a change in any module clears both maps
   * completely, the same as a project-level change.
   */
  @Override
  protected void clearModuleCache(@NotNull Module module) {
    classCache.clear();
    implicitCache.clear();
  }

  @Override
  protected void clearProjectCache() {
    classCache.clear();
    implicitCache.clear();
  }

  /**
   * Searches libraries and project content separately, then filters each result by qualifying
   * path. Returns null if an index is not ready, and an unfiltered empty pair only when neither
   * scope has a hit; hits that all fail filtering still give a pair of empty collections, which
   * get stores.
   */
  private static Pair<Collection<RContainer>, Collection<RContainer>> computeFQNCacheValue(@NotNull final Project project, @NotNull final TypeSet types, @NotNull  List<String> fqn) {
    final GlobalSearchScope librariesScope = ProjectScope.getLibrariesScope(project);
    final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);

    final Collection<? extends RContainer> libs, normal;
    try {
      libs = getScopedContainers(librariesScope, types, project, fqn);
      normal = getScopedContainers(contentScope, types, project, fqn);
    } catch (IndexNotReadyException indexNotReady) {
      log.warn(indexNotReady);
      return null;
    }

    if (libs.isEmpty() && normal.isEmpty()) return Pair.empty();

    return Pair.create(filterScopedContainers(fqn, libs), filterScopedContainers(fqn, normal));
  }

  private static Pair<Collection<RContainer>, Collection<RContainer>> computeImplicitDeclarationsCacheValue(@NotNull final Project project,
                                                                                                            @NotNull final TypeSet types, @NotNull  List<String> fqn) {
    try {
      // Implicit declarations are looked up only for classes and modules, so a request for other
      // types returns an empty pair at once.
      if (!types.contains(Type.CLASS) && !types.contains(Type.MODULE)) return Pair.empty();

      final String s = RNameUtilCore.getFullQualifiedNameByPath(fqn);
      final Collection<RContainer> implicit, implicitInLibs;
      // The first collection comes from the libraries scope and the second from project content,
      // the same order computeFQNCacheValue uses.
      implicit = RubyImplicitClassModuleNameIndex.find(project, s, ProjectScope.getLibrariesScope(project));
      implicitInLibs = RubyImplicitClassModuleNameIndex.find(project, s, ProjectScope.getContentScope(project));

      if (implicit.isEmpty() && implicitInLibs.isEmpty()) return Pair.empty();
      return Pair.create(implicit, implicitInLibs);
    } catch (IndexNotReadyException notReady) {
      log.warn(notReady);
      return null;
    }
  }

  /**
   * Only the last element of fqn is the index key, so fqn must be non-empty. Class or module types
   * take precedence: a set holding both a class type and a method type searches only the
   * class/module index, and a set with neither yields an empty list.
   */
  private static Collection<? extends RContainer> getScopedContainers(@Nullable GlobalSearchScope librariesScope, @NotNull final TypeSet types,
                                                                     @NotNull final Project project, @NotNull final List<String> fqn) {
    Collection<? extends RContainer> libs = Collections.emptyList();
    if (types.contains(Type.CLASS) || types.contains(Type.MODULE))
      libs = RubyClassModuleNameIndex.find(project, fqn.get(fqn.size() - 1), librariesScope);
    else if (types.contains(Type.INSTANCE_METHOD) || types.contains(Type.CLASS_METHOD))
      libs = RubyMethodNameIndex.find(project, fqn.get(fqn.size() - 1), librariesScope);
    return libs;
  }

  /**
   * Keeps methods unconditionally and keeps a class or module only when its own qualified path
   * lines up with fqn from the first element. For fqn [A, B], candidate [A, B] is kept, [X, B]
   * fails at index 0, and any candidate longer than fqn is dropped.
   */
  private static Collection<RContainer> filterScopedContainers(@NotNull final List<String> fqn, @NotNull Collection<? extends RContainer> candidates) {
    return ContainerUtil.filter(candidates, rContainer -> {
      if (rContainer instanceof RMethod) {
        return true;
      }
      final List<String> candidateFqn = RNameUtilCore.getFqnForContainer(rContainer);

      boolean result = true;
      for (int i = 0; i < candidateFqn.size(); i++) {
        // A trailing empty element in the candidate path ends the check with the result so far, so
        // the candidate matches when its other elements agree with fqn.
        if (i == candidateFqn.size() - 1 && candidateFqn.get(i).isEmpty()) {
          return result;
        }
        // The candidate has more elements than fqn, so it cannot be the requested name.
        if (fqn.size() - 1 < i) {
          return false;
        }
        // Once one position differs the result stays false, though the loop still runs on to the
        // length and trailing-element checks.
        result = result && candidateFqn.get(i).equals(fqn.get(i));
      }

      // Reached when the whole candidate was compared; a candidate shorter than fqn passes if all
      // of its own elements match the start of fqn.
      return result;
    });
  }
}

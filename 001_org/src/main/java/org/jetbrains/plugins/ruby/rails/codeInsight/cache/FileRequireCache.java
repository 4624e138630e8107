/*
 * Finds and caches the files a Ruby file pulls in through require-style calls, following them
 * transitively, and memoizes per-load-path file-name searches and the file sets reachable from
 * each SDK's builtin file. getProcessedFilesMap stores its result on the container as a
 * CachedValue tied to modificationTracker; the walk itself is done by collectProcessedFiles, which
 * also merges in implicit requires and the builtin set from getBuiltinProcessedFiles. Three
 * sources invalidate the caches, all set up in the constructor: virtual file create, delete, move
 * and copy events and project root changes clear everything, while out-of-code-block PSI changes
 * only bump the tracker and sometimes drop the builtin sets. The cache is registered with the
 * project's Disposer, so dispose removes the application-wide file listener.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.cache;

import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootAdapter;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsRequireUtil;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.RubyProcessedFilesMap;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAutoLoadUnderCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;

/**
 * Caches files reachable through require calls.
 */
public class FileRequireCache implements Disposable {

  private final static Logger logger = Logger.getInstance(FileRequireCache.class);

  /**
   * Two-level cache from a load-path collection to a file name to the files found for it;
   * findFilesUnderLoadPath fills it and only clearCache empties it.
   */
  private final ConcurrentMap<Collection<VirtualFile>, Map<String, Collection<VirtualFile>>> filesByLoadPath =
            ContainerUtil.createConcurrentWeakMap();

  /**
   * Files reachable from an SDK's builtin file, keyed by the SDK home path; dropped by clearCache
   * and by PSI changes that belong to no module.
   */
  private final ConcurrentMap<String, Set<VirtualFile>> builtinFilesByHomePath = ContainerUtil.newConcurrentMap();

  /**
   * Kept in a field so dispose can unregister the same instance.
   */
  private final VirtualFileAdapter fileListener;
  /**
   * Dependency of every processed-files CachedValue; incrementing it makes all of them recompute
   * on next access without touching filesByLoadPath.
   */
  private final SimpleModificationTracker modificationTracker = new SimpleModificationTracker();

  public static FileRequireCache getInstance(final Project project) {
    return ServiceManager.getService(project, FileRequireCache.class);
  }

  public FileRequireCache(final Project project) {
    // Subscribe for filesystem events
    fileListener = new VirtualFileAdapter() {
      @Override
      public void fileCreated(@NotNull VirtualFileEvent event) {
        clearCache();
      }

      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        clearCache();
      }

      @Override
      public void fileMoved(@NotNull VirtualFileMoveEvent event) {
        clearCache();
      }

      @Override
      public void fileCopied(@NotNull VirtualFileCopyEvent event) {
        clearCache();
      }
    };
    // This listener is registered with the global VirtualFileManager rather than the project, so
    // it must be removed explicitly in dispose.
    VirtualFileManager.getInstance().addVirtualFileListener(fileListener);
    // Subscribe for project roots changes
    project.getMessageBus().connect().subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootAdapter() {
      @Override
      public void rootsChanged(ModuleRootEvent event) {
        clearCache();
      }
    });
    RubyPsiManager.getInstance(project).addOutOfCodeBlockChangeWatcher(new RubyPsiManager.ChangesWatcher() {
      @Override
      public void onChange(PsiElement element) {
        // File system items and containers skip the call lookup and always fall through to
        // invalidation; any other element is judged by its outermost enclosing call.
        RCall call = element instanceof PsiFileSystemItem || element instanceof RContainer
                     ? null : PsiTreeUtil.getTopmostParentOfType(element, RCall.class);
        // A change inside a call that neither loads a file nor is an autoload-under call leaves
        // the require graph as it was, so nothing is invalidated; a change outside any call falls
        // through.
        if (call != null && 
            !(call.getCallType() instanceof RubyFileCallType) &&
            !(call.getCallType() instanceof RubyAutoLoadUnderCallType)) {
          return;
        }
        Module module = element != null ? ModuleUtilCore.findModuleForPsiElement(element) : null;
        if (RailsRequireUtil.suppressFileCacheInvalidation(element, module)) {
          return;
        }
        // An element with no module, such as SDK code, may alter the builtin sets, so they are
        // dropped here; changes inside a module keep them.
        if (module == null) {
          logger.debug("Clearing builtin processed files");
          builtinFilesByHomePath.clear();
        }

        logger.debug("Clearing processed files");
        // Only the tracker is bumped here, so filesByLoadPath keeps its entries and only the
        // processed-files maps recompute.
        modificationTracker.incModificationCount();
      }
    });
    // Ties dispose to the project's lifetime so the file listener is removed when the project
    // closes.
    Disposer.register(project, this);
  }

  /**
   * Collects all the files reachable through require calls starting from the given container.
   */
  private static Set<VirtualFile> collectProcessedFiles(@NotNull RTopLevelContainer file2start,
                                                        boolean collectBuiltin, boolean collectImplicit) {
    // Insertion order is kept, so the starting file comes first, followed by files in the order
    // they are reached.
    Set<VirtualFile> result = new LinkedHashSet<VirtualFile>();
    final Collection<VirtualFile> loadPath = file2start.getLoadPath();
    final Project project = file2start.getProject();
    final PsiManager psiManager = PsiManager.getInstance(project);
    Stack<RTopLevelContainer> stack = new Stack<RTopLevelContainer>();
    stack.push(file2start);
    // Depth-first walk with an explicit stack instead of recursion; every lookup uses the starting
    // file's load path, not that of the file being expanded.
    while (!stack.empty()) {
      RTopLevelContainer location = stack.pop();
      VirtualFile vfile = location.getContainingFile().getVirtualFile();
      if (vfile == null) {
        if (logger.isDebugEnabled()) {
          logger.debug("VirtualFile not found for " + location);
        }
        continue;
      }
      // The visited check is made after popping, so a file pushed several times is expanded once
      // and require cycles terminate.
      if (result.contains(vfile)) continue;
      result.add(vfile);

      // Iterates over a copy of the container's require list.
      for (RCall call : new ArrayList<RCall>(location.getRequires())) {
        String path = RFileUtil.getRequirePath(vfile, call);
        if (path == null) {
          continue;
        }

        RubyCallType callType = call.getCallType();
        boolean isRelative = callType == RubyCallTypes.REQUIRE_RELATIVE_CALL;
        String prefix = callType instanceof RubyFileCallType ? ((RubyFileCallType)callType).getPrefix() : null;
        Collection<VirtualFile> referredFiles = RFileUtil.findFilesForName(project, loadPath, path, vfile, isRelative, prefix);
        // require_relative is first resolved against the current file; if that finds nothing it is
        // retried as an ordinary load-path lookup, e.g. require_relative 'foo' from lib/a.rb with
        // no lib/foo.rb falls back to searching the load path for foo.
        if (isRelative && referredFiles.isEmpty()) {
          referredFiles = RFileUtil.findFilesForName(project, loadPath, path, vfile, false, prefix);
        }
        for (VirtualFile vf: referredFiles) {
          PsiFile potentialRubyFile = psiManager.findFile(vf);
          // Only matches whose PSI is a Ruby file are pushed; other matches are neither traversed
          // nor added to the result.
          if (potentialRubyFile instanceof RFile) {
            stack.push((RFile)potentialRubyFile);
          }
        }
      }
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(file2start);
    // Implicit requires are added as-is and are not walked for further requires.
    if (collectImplicit && module != null) {
      for (ImplicitRequireProvider provider : Extensions.getExtensions(ImplicitRequireProvider.EP_NAME)) {
        for (VirtualFile vf : provider.getImplicitRequires(module, file2start.getContainingFile())) {
          result.add(vf);
        }
      }
    }
    // getBuiltinProcessedFiles calls this method with both flags false, so this branch does not
    // recurse into itself.
    if (collectBuiltin) {
      Sdk sdk = LoadPathUtil.findSdkForBuiltInSymbol(file2start.getContainingFile());
      result.addAll(getInstance(project).getBuiltinProcessedFiles(project, sdk));
    }
    return result;
  }

  /**
   * Empties both maps and bumps the tracker, so every cached result, including the processed-files
   * maps, is rebuilt on demand.
   */
  public void clearCache() {
    logger.debug("Clearing all caches");
    filesByLoadPath.clear();
    builtinFilesByHomePath.clear();
    modificationTracker.incModificationCount();
  }

  @Nullable
  public Collection<VirtualFile> findFilesUnderLoadPath(Collection<VirtualFile> loadPath,
                                                        String filename,
                                                        Computable<Collection<VirtualFile>> searchAlgorithm
                                                        ) {
    // putIfAbsent returns the map already stored, if any, so concurrent callers end up sharing one
    // inner map; the fresh map is only kept when none existed.
    Map<String, Collection<VirtualFile>> newMap = ContainerUtil.newConcurrentMap();
    Map<String, Collection<VirtualFile>> map = filesByLoadPath.putIfAbsent(loadPath, newMap);
    if (map == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cache miss for " + loadPath);
      }
      map = newMap;
    }
    Collection<VirtualFile> v = map.get(filename);
    // The check and put are not atomic, so two threads may both run searchAlgorithm for one name
    // and the later put wins; a non-null result is computed once per load path and name until
    // clearCache.
    if (v == null) {
      v = searchAlgorithm.compute();
      map.put(filename, v);
    }
    return v;
  }

  public RubyProcessedFilesMap getProcessedFilesMap(@NotNull final RTopLevelContainer invocationPoint) {
    // The value lives on the container itself and is recomputed once modificationTracker changes,
    // which happens on clearCache and on relevant PSI changes.
    return CachedValuesManager.getCachedValue(invocationPoint, new CachedValueProvider<RubyProcessedFilesMap>(){
      @Override
      @Nullable
      public Result<RubyProcessedFilesMap> compute() {
        VirtualFile vf = invocationPoint.getContainingFile().getVirtualFile();
        if (logger.isDebugEnabled()) {
          logger.debug("Calculating processed files for " + (vf == null ? null : vf.getPath()));
        }
        return new Result<RubyProcessedFilesMap>(
          new RubyProcessedFilesMap(collectProcessedFiles(invocationPoint, true, true)),
          modificationTracker);
      }
    });
  }

  @NotNull
  public Set<VirtualFile> getBuiltinProcessedFiles(@NotNull Project project, @Nullable Sdk sdk) {
    // Without an SDK or with a blank home path there is no key to cache under, so an empty set is
    // returned each time.
    if (sdk == null) {
      return Collections.emptySet();
    }
    String homePath = sdk.getHomePath();
    if (StringUtil.isEmptyOrSpaces(homePath)) {
      return Collections.emptySet();
    }
    Set<VirtualFile> processedFiles = builtinFilesByHomePath.get(homePath);
    // When the builtin file is missing, the empty result is not stored and the lookup is retried
    // on the next call; when it exists, the result is stored even if it has no PSI file.
    if (processedFiles == null) {
      VirtualFile vf = LoadPathUtil.getBuiltinFile(sdk);
      if (vf != null) {
        PsiFile file = PsiManager.getInstance(project).findFile(vf);
        processedFiles = file != null ? collectProcessedFiles((RFile)file, false, false) : Collections.<VirtualFile>emptySet();
        builtinFilesByHomePath.put(homePath, processedFiles);
      }
      else {
        processedFiles = Collections.emptySet();
      }
    }
    return processedFiles;
  }

  @Override
  public void dispose() {
    // Counterpart of the registration in the constructor.
    VirtualFileManager.getInstance().removeVirtualFileListener(fileListener);
  }
}

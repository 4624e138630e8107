/*
 * Base for per-project caches that must be emptied when Ruby code or project structure changes.
 * The constructor registers listeners for virtual file creation, deletion, moves and copies,
 * project root changes, module removal, out-of-code-block PSI changes and low-memory signals, and
 * each routes into one of three clearing paths. A changed file inside a module and not under its
 * vendor directory clears only that module's cache. A file outside any module, or under vendor,
 * clears the project cache. A null file or an element that cannot be located clears everything.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.cache;

import com.intellij.ProjectTopics;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.ModuleAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootAdapter;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;

abstract public class AbstractRubyPsiModificationCache {
  final protected Project myProject;

  public AbstractRubyPsiModificationCache(final Project project) {
    myProject = project;
    // The project serves as the parent disposable, so this listener is removed when the project is
    // disposed.
    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileAdapter() {
      @Override
      public void fileCreated(@NotNull VirtualFileEvent event) {
        VirtualFile file = event.getFile();
        onFileChanged(file, myProject);
      }

      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        onFileChanged(event.getFile(), myProject);
      }

      @Override
      public void fileMoved(@NotNull VirtualFileMoveEvent event) {
        onFileChanged(event.getFile(), myProject);
      }

      @Override
      public void fileCopied(@NotNull VirtualFileCopyEvent event) {
        onFileChanged(event.getFile(), myProject);
      }

    }, project);

    // A roots change can move any file between modules and libraries, so every cache is dropped.
    project.getMessageBus().connect().subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootAdapter() {
      @Override
      public void rootsChanged(final ModuleRootEvent event) {
        clearEverything();
      }
    });
    // Only the cache of the module being removed is cleared; other modules keep theirs.
    project.getMessageBus().connect().subscribe(ProjectTopics.MODULES, new ModuleAdapter() {
      @Override
      public void beforeModuleRemoved(@NotNull Project project, @NotNull Module module) {
        clearModuleCache(module);
      }
    });

    RubyPsiManager.getInstance(project).addOutOfCodeBlockChangeWatcher(new RubyPsiManager.ChangesWatcher() {
      @Override
      public void onChange(PsiElement element) {
        onElementChanged(element, project);
      }
    });

    // Registered with the project as parent disposable, so memory pressure empties every cache for
    // as long as the project is open.
    LowMemoryWatcher.register(new Runnable() {
      @Override
      public void run() {
        clearEverything();
      }
    }, project);
  }

  /**
   * An element with no containing file, or a file with no virtual file, cannot be mapped to a
   * module, so all caches are cleared instead.
   */
  private void onElementChanged(PsiElement element, Project project) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile == null) {
      clearEverything();
    } else {
      onFileChanged(virtualFile, project);
    }
  }

  /**
   * Clears the project cache first, then each module the module manager currently lists.
   */
  public void clearEverything() {
    clearProjectCache();
    final Module[] modules = ModuleManager.getInstance(myProject).getModules();
    for (Module module : modules) {
      clearModuleCache(module);
    }
  }

  private void onFileChanged(@Nullable VirtualFile file, Project project) {
    if (file == null) {
      clearEverything();
      return;
    }

    Module module = ModuleUtilCore.findModuleForFile(file, project);
    // Files under a module's vendor directory are treated like files outside any module and
    // invalidate the project cache, not the module cache.
    if (module == null || RailsUtil.isUnderVendor(file, module)) {
      clearProjectCache();
    } else {
      clearModuleCache(module);
    }
  }

  /**
   * Subclass hooks that decide what each clearing path actually drops.
   */
  abstract protected void clearModuleCache(@NotNull Module module);
  abstract protected void clearProjectCache();
}

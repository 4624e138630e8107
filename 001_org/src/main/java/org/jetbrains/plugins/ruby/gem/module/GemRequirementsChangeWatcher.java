/*
 * A module's gem requirements are tracked in its requirements holder. start registers a PSI tree
 * listener owned by a private Disposable and reads every plain file directly under each content
 * root. After that, any change in a file under a content root makes the first detector that
 * accepts the file recompute its requirements. stop disposes the Disposable, which removes the
 * listener, and clears the holder. Both methods are synchronized, and each does nothing when the
 * watcher is already in that state.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Keeps the gem requirements of a module's files up to date while it is started: a file of the module that a
 * registered detector reads has its requirements read when the watcher starts and again after each change of it;
 * they are dropped when it stops.
 */
public class GemRequirementsChangeWatcher {
  private final Module myModule;
  /**
   * Non-null exactly while the watcher is started; it is the parent disposable that owns the
   * listener's registration.
   */
  @Nullable private Disposable myListening;

  public GemRequirementsChangeWatcher(@NotNull final Module module) {
    myModule = module;
  }

  public static GemRequirementsChangeWatcher getInstance(@NotNull final Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsChangeWatcher.class);
  }

  /**
   * The first registered detector that reads the file; null when none does.
   */
  @Nullable
  public static GemDetector getDetector(@Nullable final Object file) {
    // Extension order decides which detector wins when more than one accepts the file.
    for (GemDetector detector : Extensions.getExtensions(GemDetector.EP_NAME)) {
      if (detector.accepts(file)) return detector;
    }
    return null;
  }

  public synchronized void start() {
    if (myListening != null) return;
    myListening = new Disposable() {
      @Override
      public void dispose() {
      }
    };
    // The listener is added before the scan below, so a change made while the scan runs still
    // updates the holder. Events from any file of the project reach it, and updateRequirements
    // keeps only this module's files.
    PsiManager.getInstance(myModule.getProject()).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      @Override
      public void childrenChanged(@NotNull final PsiTreeChangeEvent event) {
        updateRequirements(event.getFile());
      }

      @Override
      public void childAdded(@NotNull final PsiTreeChangeEvent event) {
        updateRequirements(event.getFile());
      }

      @Override
      public void childRemoved(@NotNull final PsiTreeChangeEvent event) {
        updateRequirements(event.getFile());
      }

      @Override
      public void childReplaced(@NotNull final PsiTreeChangeEvent event) {
        updateRequirements(event.getFile());
      }
    }, myListening);
    // Only files directly inside a root are read here; files in subfolders are read only once they
    // change.
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      for (VirtualFile child : root.getChildren()) {
        if (!child.isDirectory()) {
          updateRequirements(PsiManager.getInstance(myModule.getProject()).findFile(child));
        }
      }
    }
  }

  public synchronized void stop() {
    if (myListening != null) {
      Disposer.dispose(myListening);
      myListening = null;
      GemRequirementsHolder.getInstance(myModule).clear();
    }
  }

  @SuppressWarnings("unchecked")
  private void updateRequirements(@Nullable final PsiFile file) {
    final VirtualFile vFile = file != null ? file.getVirtualFile() : null;
    // Ignored cases: events without a file, files with no virtual file, a disposed module, and
    // files outside every content root.
    if (vFile == null || myModule.isDisposed() || !isInModule(vFile)) return;
    final GemDetector detector = getDetector(file);
    if (detector == null) return;
    // The module's Ruby SDK may be null; detect accepts a null SDK.
    GemRequirementsHolder.getInstance(myModule)
      .updateRequirements(detector.detect(RModuleUtil.getInstance().findRubySdkForModule(myModule), file), file);
  }

  private boolean isInModule(@NotNull final VirtualFile file) {
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      // Not strict, so a file at any depth below a root counts.
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }
}

/*
 * Resolves the Ruby language level for PSI elements and virtual files, and pushes it onto project
 * directories through the platform's file-property pusher. getLanguageLevelByFile tries sources in
 * a fixed order: a forced level from the VM options, a value cached under KEY on a light file or
 * directory, the RubyMotion path, the file's module, its order entries, and finally the SDK of the
 * project's primary module. When the level changes, pushLanguageLevelIfNeeded re-pushes every
 * project's directories and reparses files. persistAttribute stores each directory's level ordinal
 * and notifies that directory's Ruby files only when the stored value differs.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.FileContentUtil;
import com.intellij.util.indexing.IndexingDataKeys;
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.messages.MessageBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyLanguageLevelPusherImpl extends RubyLanguageLevelPusher {

  /**
   * Holds one int, the LanguageLevel ordinal, and only persistAttribute reads or writes it, so
   * reordering the enum constants would make stored values name different levels.
   */
  private static final FileAttribute PERSISTENCE_ATTRIBUTE = new FileAttribute("ruby_language_level_persistence", 2, true);

  private static void pushProjectProperties(Project project) {
    // A fresh pusher instance is handed to pushAll so the updater recomputes the values it pushes
    // through this class's getImmediateValue methods.
    PushedFilePropertiesUpdater.getInstance(project).pushAll(new RubyLanguageLevelPusherImpl());
  }

  @Override
  public void pushLanguageLevelIfNeeded(@NotNull LanguageLevel oldLanguageLevel, @NotNull LanguageLevel newLanguageLevel, Project... projects) {
    // Nothing is pushed when no projects are passed or when both levels are the same enum
    // constant.
    if (projects.length == 0) return;
    if (newLanguageLevel == oldLanguageLevel) return; //nothing changed
    for (Project project : projects) {
      // The default project is skipped, so only real projects are re-pushed and reparsed.
      if (project.isDefault()) continue;
      pushProjectProperties(project);
      // An empty file list with the flag set asks the platform to reparse the open files, so their
      // PSI reflects the newly pushed level.
      FileContentUtil.reparseFiles(project, Collections.<VirtualFile>emptyList(), true);
    }
  }

  @Override
  public void initExtra(@NotNull Project project, @NotNull MessageBus bus, @NotNull FilePropertyPusher.Engine languageLevelUpdater) {
  }

  @NotNull
  @Override
  public Key<LanguageLevel> getFileDataKey() {
    return KEY;
  }

  @Override
  public boolean pushDirectoriesOnly() {
    // Only directories carry the pushed value, which is why getCachedOrMotionLevel reads KEY from
    // directories and light files but not from ordinary files.
    return true;
  }

  @Override
  public LanguageLevel getImmediateValue(@NotNull Project project, @Nullable VirtualFile file) {
    return getLanguageLevelByFile(project, file);
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevelByElement(PsiElement element) {
    // A forced level wins over everything; getLanguageLevelByFile checks it again because it can
    // also be called directly.
    LanguageLevel forcedLanguageLevel =  RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) {
      return forcedLanguageLevel;
    }
    // A code fragment has no real file of its own, so the level is taken from the element that
    // provides its context.
    if (element instanceof RubyExpressionCodeFragmentImpl) {
      element = element.getContext();
    }
    if (element == null) return null;
    PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) return null;
    VirtualFile file = containingFile.getVirtualFile();
    if (file == null) {
      // While indexing, the PSI file may have no virtual file attached, and the indexing key
      // supplies it; if that is also null, the project fallback below applies.
      file = containingFile.getUserData(IndexingDataKeys.VIRTUAL_FILE);
    }
    return getLanguageLevelByFile(element.getProject(), file);
  }

  @Override
  @Nullable
  public LanguageLevel getLanguageLevelByFile(Project project, VirtualFile file) {
    LanguageLevel forcedLanguageLevel = RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) {
      return forcedLanguageLevel;
    }

    LanguageLevel motionLevel = getCachedOrMotionLevel(file);
    if (motionLevel != null) return motionLevel;
    // Without a project, only the forced, cached or RubyMotion answers can be given.
    if (project == null) return null;

    // A light or missing file takes the level of the project's module with Ruby support, and falls
    // back to DEFAULT when there is no such module.
    if (file == null || file instanceof LightVirtualFile) {
      Module moduleWithRubySupport = RModuleUtil.getInstance().getModuleWithRubySupport(project);
      return moduleWithRubySupport != null ?
             RModuleUtil.getInstance().getLanguageLevelByModule(moduleWithRubySupport)
                                       : LanguageLevel.DEFAULT;
    }
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module != null) {
      return RModuleUtil.getInstance().getLanguageLevelByModule(module);
    }
    // Reached for files outside every module, such as files inside an SDK or a gem library.
    LanguageLevel fromOrderEntries = getLanguageLevelFromOrderEntries(project, file);
    if (fromOrderEntries != null) return fromOrderEntries;

    return getProjectLanguageLevel(project);
  }

  @NotNull
  private static LanguageLevel getProjectLanguageLevel(@NotNull Project project) {
    // The last fallback uses the SDK of the project's primary module.
    Module primaryModule = ModuleAttachProcessor.getPrimaryModule(project);
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(primaryModule);
    return getEffectiveLanguageLevel(sdk);
  }

  @Nullable
  private static LanguageLevel getCachedOrMotionLevel(VirtualFile file) {
    if (file == null) return null;

    if (file instanceof LightVirtualFile || file.isDirectory()) {
      return file.getUserData(KEY);
    }

    final String path = file.getPath();
    final RubyMotionUtil instance = RubyMotionUtil.getInstance();
    // Any ordinary file under the installed RubyMotion path is treated as RUBY19.
    if (instance.rubyMotionPresent() && path.startsWith(instance.getRubyMotionPath())) {
      return LanguageLevel.RUBY19;
    }
    return null;
  }

  @Nullable
  private static LanguageLevel getLanguageLevelFromOrderEntries(Project project, VirtualFile file) {
    if (file != null) {
      final List<OrderEntry> entries = ProjectRootManager.getInstance(project).getFileIndex().getOrderEntriesForFile(file);
      // Entries are checked in order and the first match decides: an SDK entry, a path gem
      // (RUBY19), or a library whose name maps to a known SDK. A library whose SDK cannot be found
      // is skipped.
      for (OrderEntry entry : entries) {
        if (entry instanceof JdkOrderEntry) {
          return getEffectiveLanguageLevel(((JdkOrderEntry)entry).getJdk());
        }
        if (entry instanceof LibraryOrderEntry) {
          final String libraryName = ((LibraryOrderEntry)entry).getLibraryName();
          if (GemInfo.isPathGemLibrary(libraryName)) return LanguageLevel.RUBY19;
          final String sdkName = GemInfo.getSdkName(libraryName);
          if (sdkName != null) {
            final Sdk ruby = ProjectJdkTable.getInstance().findJdk(sdkName);
            if (ruby != null) {
              return getEffectiveLanguageLevel(ruby);
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public LanguageLevel getImmediateValue(@NotNull Module module) {
    return RModuleUtil.getInstance().getLanguageLevelByModule(module);
  }

  @Override
  public boolean acceptsFile(@NotNull VirtualFile file) {
    // Together with acceptsDirectory, every directory and no plain file receives a pushed value.
    return false;
  }

  @Override
  public boolean acceptsDirectory(@NotNull VirtualFile file, @NotNull Project project) {
    return true;
  }

  @Override
  public void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull LanguageLevel level) throws IOException {
    final DataInputStream iStream = PERSISTENCE_ATTRIBUTE.readAttribute(fileOrDir);
    if (iStream != null) {
      try {
        // If the stored ordinal matches, for example 3 stored and level ordinal 3, the method
        // returns without writing and without notifying any files.
        if (DataInputOutputUtil.readINT(iStream) == level.ordinal()) return;
      }
      finally {
        iStream.close();
      }
    }
    final DataOutputStream oStream = PERSISTENCE_ATTRIBUTE.writeAttribute(fileOrDir);
    DataInputOutputUtil.writeINT(oStream, level.ordinal());
    oStream.close();

    // Only direct children that are Ruby files are reported as changed; subdirectories receive
    // their own push.
    for (VirtualFile file : fileOrDir.getChildren()) {
      if (!file.isDirectory() && RubyFileType.RUBY.equals(file.getFileType())) {
        PushedFilePropertiesUpdater.getInstance(project).filePropertiesChanged(file);
      }
    }
  }

  @Override
  public void afterRootsChanged(@NotNull Project project) {
  }
}

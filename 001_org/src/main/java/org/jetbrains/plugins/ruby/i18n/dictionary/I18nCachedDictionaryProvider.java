/*
 * Computes the module's dictionary for a cached value. It records as dependencies each locale root
 * folder and the PSI file of every file beneath it, found by walking subfolders recursively, so
 * that a change to any of them drops the cache.
 */
package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.i18n.I18nUtil;

/**
 * Builds a module's dictionary; it is built again once anything under the module's locale folders
 * changed, on disk or in an open locale file.
 */
public class I18nCachedDictionaryProvider implements CachedValueProvider<I18nDictionary> {
  private final Module myModule;

  public I18nCachedDictionaryProvider(Module module) {
    myModule = module;
  }

  public Result<I18nDictionary> compute() {
    final List<Object> dependencies = new ArrayList<Object>();
    for (VirtualFile root : I18nUtil.getLocalesRoot(myModule)) {
      dependencies.add(root);
      addLocaleFiles(root, dependencies);
    }
    // The dictionary itself comes from I18nUtil, not from the walk; the walk only gathers what the
    // cache depends on.
    return Result.create(I18nUtil.createDictionary(myModule), dependencies);
  }

  private void addLocaleFiles(VirtualFile folder, List<Object> dependencies) {
    for (VirtualFile child : folder.getChildren()) {
      if (child.isDirectory()) {
        addLocaleFiles(child, dependencies);
      }
      else {
        final PsiFile file = PsiManager.getInstance(myModule.getProject()).findFile(child);
        // Files without a PSI file are left out of the dependencies.
        if (file != null) {
          dependencies.add(file);
        }
      }
    }
  }
}

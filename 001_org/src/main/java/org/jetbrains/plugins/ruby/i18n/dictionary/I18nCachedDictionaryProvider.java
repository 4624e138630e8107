package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValueProvider;

import java.util.List;

import org.jetbrains.plugins.ruby.i18n.I18nUtil;

/**
 * Builds a module's dictionary; it is built again once anything under the module's locale folders
 * changed.
 */
public class I18nCachedDictionaryProvider implements CachedValueProvider<I18nDictionary> {
  private final Module myModule;

  public I18nCachedDictionaryProvider(Module module) {
    myModule = module;
  }

  public Result<I18nDictionary> compute() {
    final List<VirtualFile> roots = I18nUtil.getLocalesRoot(myModule);
    return Result.create(I18nUtil.createDictionary(myModule), roots);
  }
}

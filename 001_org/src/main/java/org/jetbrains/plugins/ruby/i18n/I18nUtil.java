/*
 * Finds a module's translation folders and builds lookups over the YAML and Ruby files inside
 * them. getLocalesRoot takes folder paths from per-module settings, or, when none are stored,
 * probes the Rails config root or each content root and writes what it found back into those
 * settings, so later calls read the stored paths. getAllLocaleFiles walks those folders and wraps
 * each YAML or Ruby file as a LocaleEntry. createDictionary indexes the entries by locale and by
 * key, and getDictionary caches that per module. The remaining helpers read keys, full keys and
 * translation text from YAML key-values or Ruby associations, and derive a dotted key prefix for a
 * Rails view.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValuesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nCachedDictionaryProvider;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLCompoundValue;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLPsiElement;

public class I18nUtil {
  private static final String LOCALES_FOLDER = "locales";
  private static final String I18N_FOLDER = "i18n";

  /**
   * Returns true when the file's virtual file is one of the module's locale roots or lies under
   * one. A file with no virtual file returns false, and so does one with no module, because
   * getLocalesRoot then returns an empty list.
   */
  public static boolean isLocaleFile(@NotNull PsiFile file) {
    final VirtualFile vFile = file.getVirtualFile();
    if (vFile == null) {
      return false;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    for (VirtualFile i18nFolder : getLocalesRoot(module)) {
      if (VfsUtilCore.isAncestor(i18nFolder, vFile, false)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Resolves locale roots. With no stored folders, a Rails app contributes only config/locales,
   * while any other module contributes the i18n and then the locales child of each content root.
   * Calling this can write to the module settings.
   */
  public static List<VirtualFile> getLocalesRoot(@Nullable Module module) {
    if (module == null) {
      return Collections.emptyList();
    }

    List<VirtualFile> result = new ArrayList<VirtualFile>();
    // Copied so that discovered paths can be appended without changing the list the settings
    // returned.
    List<String> folders = new ArrayList<String>(RSupportPerModuleSettings.getInstance(module).getI18nFolders());
    if (folders.isEmpty()) {
      RailsApp app = RailsApp.fromModule(module);
      if (app != null) {
        VirtualFile configRoot = app.getConfigRoot();
        if (configRoot != null) {
          VirtualFile localesFolder = configRoot.findChild(LOCALES_FOLDER);
          if (localesFolder != null) {
            result.add(localesFolder);
            folders.add(localesFolder.getPath());
          }
        }
      }
      else {
        // Module is not rails application
        final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        for (VirtualFile root : contentRoots) {
          VirtualFile i18nFolder = root.findChild(I18N_FOLDER);
          if (i18nFolder != null) {
            result.add(i18nFolder);
            folders.add(i18nFolder.getPath());
          }

          VirtualFile localesFolder = root.findChild(LOCALES_FOLDER);
          if (localesFolder != null) {
            result.add(localesFolder);
            folders.add(localesFolder.getPath());
          }
        }
      }
      // Storing the discovered paths sends later calls down the else branch. If nothing was found,
      // an empty list is stored, so the next call probes again.
      RSupportPerModuleSettings.getInstance(module).setI18nFolders(folders);
    }
    else {
      // Stored paths resolve through TempFileSystem in unit-test mode and through LocalFileSystem
      // otherwise. Paths that no longer resolve are dropped.
      final NewVirtualFileSystem fileSystem = ApplicationManager.getApplication().isUnitTestMode() ? TempFileSystem.getInstance() : LocalFileSystem.getInstance();
      for (String folder : folders) {
        VirtualFile newRoot = fileSystem.findFileByPath(folder);
        if (newRoot != null) {
          result.add(newRoot);
        }
      }
    }
    return result;
  }

  public static List<LocaleEntry> getAllLocaleEntries(Module module) {
    return getAllLocaleFiles(getLocalesRoot(module), module);
  }

  /**
   * Visits every non-directory file under each root through the project file index and keeps those
   * whose PSI is a YAML or Ruby file, tagging each with the root path it was found under. The
   * module must be non-null unless the root list is empty.
   */
  public static List<LocaleEntry> getAllLocaleFiles(List<VirtualFile> localeRoots, Module module) {
    if (localeRoots.isEmpty()) {
      return Collections.emptyList();
    }

    final List<LocaleEntry> localeFiles = new ArrayList<LocaleEntry>();
    final PsiManager psiManager = PsiManager.getInstance(module.getProject());
    for (final VirtualFile localeRoot : localeRoots) {
      ProjectRootManager.getInstance(module.getProject()).getFileIndex().iterateContentUnderDirectory(localeRoot,
                                                                                                     new ContentIterator() {
                                                                                                       public boolean processFile(VirtualFile virtualFile) {
                                                                                                         if (!virtualFile.isDirectory()) {
                                                                                                           final PsiFile file = psiManager.findFile(virtualFile);
                                                                                                           if (file instanceof YAMLFile ||
                                                                                                               file instanceof RFile) {
                                                                                                             localeFiles.add(LocaleEntry.create(file, localeRoot.getPath()));
                                                                                                           }
                                                                                                         }
                                                                                                         // Returning true keeps the iteration going over the
                                                                                                         // whole tree, not just up to the first match.
                                                                                                         return true;
                                                                                                       }
                                                                                                     }
      );
    }
    return localeFiles;
  }

  /**
   * Builds an uncached snapshot: all maps are filled once here, and the anonymous dictionary below
   * only reads them.
   */
  public static I18nDictionary createDictionary(Module module) {
    final List<VirtualFile> localeFolders = getLocalesRoot(module);
    final List<PsiDirectory> psiDirs = new ArrayList<PsiDirectory>();
    for (VirtualFile localeFolder : localeFolders) {
      psiDirs.add(PsiManager.getInstance(module.getProject()).findDirectory(localeFolder));
    }
    final List<LocaleEntry> entries = getAllLocaleFiles(localeFolders, module);

    // <Locale, List<LocaleEntries>>
    final Map<String, List<LocaleEntry>> locale2entryMap = new HashMap<String, List<LocaleEntry>>();
    // <Key, Set<Locale>>
    final Map<String, Set<String>> key2LocaleMap = new HashMap<String, Set<String>>();
    final Set<String> allKeys = new HashSet<String>();
    // <Locale, List<Key>>
    final Map<String, List<String>> localeToKeys = new HashMap<String, List<String>>();

    // Example: en.yml with keys a and b, plus de.yml with key a, give locale2entryMap
    // {en:[en.yml], de:[de.yml]}, key2LocaleMap {a:{en,de}, b:{en}} and allKeys {a,b}.
    for (LocaleEntry entry : entries) {
      final String locale = entry.getLocale();

      List<LocaleEntry> localeEntries = locale2entryMap.get(locale);
      if (localeEntries == null) {
        localeEntries = new ArrayList<LocaleEntry>();
        locale2entryMap.put(locale, localeEntries);
      }
      localeEntries.add(entry);

      List<String> keys = entry.getAllKeys();
      localeToKeys.put(locale, keys);
      allKeys.addAll(keys);

      for (String key : keys) {
        Set<String> locales = key2LocaleMap.get(key);
        if (locales == null) {
          locales = new HashSet<String>();
          key2LocaleMap.put(key, locales);
        }

        locales.add(locale);
      }
    }

    // Getters hand out these maps' own collections, including the live keySet of locale2entryMap,
    // rather than copies.
    return new I18nDictionary() {
      @NotNull
      public Collection<String> getAllLocales() {
        return locale2entryMap.keySet();
      }

      @NotNull
      public Collection<String> getAllKeys() {
        return allKeys;
      }

      @NotNull
      public Collection<LocaleEntry> getAllLocaleEntries() {
        return entries;
      }

      @NotNull
      public Set<String> getLocalesByKey(String key) {
        // An unknown key yields an empty set instead of null.
        return key2LocaleMap.containsKey(key) ? key2LocaleMap.get(key) : Collections.<String>emptySet();
      }

      // Returns every entry of each locale that has the key, not just the files that define it.
      // With two en files where only one holds key a, both en files come back.
      @NotNull
      public Collection<LocaleEntry> getLocaleEntriesByKey(String key) {
        List<LocaleEntry> result = new ArrayList<LocaleEntry>();
        for (String locale1 : getLocalesByKey(key)) {
          result.addAll(locale2entryMap.get(locale1));
        }
        return result;
      }

      @NotNull
      public Collection<LocaleEntry> getLocaleEntriesByLocale(String locale) {
        // An unknown locale yields an empty, immutable collection.
        return locale2entryMap.containsKey(locale) ? locale2entryMap.get(locale) : Collections.<LocaleEntry>emptySet();
      }

      public Collection<PsiDirectory> getLocalesFolder() {
        return psiDirs;
      }
    };
  }

  /**
   * Enabled exactly when at least one locale root resolves. Because this goes through
   * getLocalesRoot, the check can also store discovered folders in the module settings.
   */
  public static boolean isI18nSupportEnabled(@Nullable final Module module) {
    return module != null && !getLocalesRoot(module).isEmpty();
  }

  /**
   * The type and adapter checks run inside a read action, so callers need not hold read access
   * themselves.
   */
  public static boolean isTranslationElement(@NotNull final PsiElement element) {
    return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      public Boolean compute() {
        return element instanceof YAMLKeyValue && I18nYAMLAdapter.isTranslationElement(element) ||
               element instanceof RAssoc && I18nRubyAdapter.isTranslationElement(element);
      }
    });
  }

  /**
   * For a YAML key-value whose value holds one and other keys, returns the other text; otherwise
   * returns the raw value text. For a Ruby association it returns the text of the value, which the
   * assert requires to be present. Any other element gives null.
   */
  @Nullable
  public static String getTranslation(final PsiElement element) {
    String result = null;
    if (element instanceof YAMLKeyValue) {
      final YAMLKeyValue keyValue = (YAMLKeyValue)element;
      final String s = getPluralizedText(keyValue);
      result = s == null ? keyValue.getValueText() : s;
    }
    else if (element instanceof RAssoc) {
      final RPsiElement context = ((RAssoc)element).getValue();
      assert context != null;
      result = RubyPsiUtil.getInstance().getElementText(context);
    }

    return result;
  }

  @Nullable
  public static String getKeyText(PsiElement parent) {
    String result = null;
    if (parent instanceof YAMLKeyValue) {
      result = ((YAMLKeyValue)parent).getKeyText();
    }
    else if (parent instanceof RAssoc) {
      result = ((RAssoc)parent).getKeyText();
    }
    return result;
  }

  /**
   * For a Ruby association returns its key child; any other element, YAML key-values included, is
   * returned unchanged.
   */
  @NotNull
  public static PsiElement getKeyElement(PsiElement parent) {
    final PsiElement result;
    if (parent instanceof RAssoc) {
      result = ((RAssoc)parent).getKey();
    }
    else {
      result = parent;
    }
    return result;
  }

  /**
   * Delegates to the YAML or Ruby adapter by element type; other elements give null.
   */
  @Nullable
  public static String getFullKey(PsiElement element) {
    if (element instanceof YAMLKeyValue) {
      return YAMLUtil.getFullKey((YAMLKeyValue)element);
    }
    if (element instanceof RAssoc) {
      return I18nRubyAdapter.getFullKey((RAssoc)element);
    }
    return null;
  }

  /**
   * Cached per module through the project's CachedValuesManager; how long a dictionary stays valid
   * is decided by the provider passed here.
   */
  public static I18nDictionary getDictionary(Module module) {
    return CachedValuesManager.getManager(module.getProject())
      .getCachedValue(module, new I18nCachedDictionaryProvider(module));
  }

  /**
   * Checks the value's children in order and stops at the first child that is not a key-value.
   * Both one and other must appear before that point. {one: x, other: y} gives true, {one: x}
   * gives false, and a scalar value gives false.
   */
  public static boolean isPluralizedKey(YAMLKeyValue keyValue) {
    boolean oneMatched = false, otherMatched = false;
    final PsiElement value = keyValue.getValue();
    if (value instanceof YAMLCompoundValue) {
      for (final YAMLPsiElement element : ((YAMLCompoundValue)value).getYAMLElements()) {
        if (element instanceof YAMLKeyValue) {
          final String keyText = ((YAMLKeyValue)element).getKeyText();
          oneMatched |= "one".equals(keyText);
          otherMatched |= "other".equals(keyText);
        }
        else {
          // Keys that come after a non-key-value child are never considered.
          break;
        }
      }
    }
    return oneMatched && otherMatched;
  }

  @Nullable
  private static String getPluralizedText(YAMLKeyValue keyValue) {
    if (isPluralizedKey(keyValue)) {
      final PsiElement value = keyValue.getValue();
      // isPluralizedKey returning true means the value is a compound value and other appeared
      // among its leading key-value children. So the loop reaches other before any other kind of
      // element and returns its text.
      for (final YAMLPsiElement element : ((YAMLCompoundValue)value).getYAMLElements()) {
        final YAMLKeyValue otherKeyValue = (YAMLKeyValue)element;
        if ("other".equals(otherKeyValue.getKeyText())) {
          return otherKeyValue.getValueText();
        }
      }
    }
    return null;
  }

  /**
   * Tries regular view, layout and partial in that order, and the first match wins. Files that are
   * none of these give null.
   */
  @Nullable
  public static String computeViewPrefix(PsiFile file) {
    RailsBaseView view = RailsView.fromFile(file);

    if (view == null) {
      view = RailsLayout.fromFile(file);
    }

    if (view == null) {
      view = RailsPartialView.fromFile(file);
    }

    if (view != null) {
      final VirtualFile viewsRoot = view.getApp().getViewsRoot();

      StringBuilder prefix = new StringBuilder();
      VirtualFile viewsFolder = view.getFile().getParent();
      // Each parent folder's name is inserted at the front, so the outermost folder comes first
      // and the views root itself is left out. For views/users/admin/_form, the prefix becomes
      // users.admin. If the views root is not an ancestor, the loop climbs to the top of the file
      // system.
      while (viewsFolder != null && !Comparing.equal(viewsFolder, viewsRoot)) {
        if (prefix.length() > 0) {
          prefix.insert(0, '.');
        }
        prefix.insert(0, viewsFolder.getName());
        viewsFolder = viewsFolder.getParent();
      }

      String name = view.getName();
      // Only one leading underscore, as in a partial's name, is removed, so _form contributes
      // form.
      if (name.startsWith("_")) {
        name = name.substring(1);
      }
      // For a view sitting directly in the views root the prefix is still empty here, so the
      // result starts with a dot, e.g. .index.
      prefix.append('.').append(name);

      return prefix.toString();
    }

    return null;
  }
}

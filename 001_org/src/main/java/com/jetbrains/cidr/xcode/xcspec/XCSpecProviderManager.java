/*
 * Finds Xcode plugin extensions that declare spec providers or domain compositions, indexes both
 * by domain, and resolves a domain to its spec files. The constructor reads every plugin data file
 * once. It keeps only extensions whose point names one of the two extension types, each paired
 * with the folder it was read from. It then splits them into two maps that are never rebuilt.
 * getXCSpecFileList combines the two maps, and the getters expose them.
 */
package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeInstallation;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCSpecProviderManager {
  private static final Pattern pluginDataPattern = Pattern.compile(".*\\.xcplugindata");
  /**
   * Domain name to its providers in discovery order; several plugins may contribute to the same
   * domain.
   */
  private final Map<String, List<XCSpecProvider>> providersByDomain;
  /**
   * Domain name to the included domain names of every composition for that domain, concatenated
   * with duplicates kept.
   */
  private final Map<String, List<String>> compositionsByDomain;

  /**
   * Creates manager for XCSpec providers.
   */
  public XCSpecProviderManager() {
    // With no installation this list is empty, so both maps stay empty and every lookup returns an
    // empty list.
    List<Pair<Dictionary, String>> extensions = collectPluginExtensions(Xcode.getInstallation());
    providersByDomain = collectXCSpecProviders(extensions);
    compositionsByDomain = collectDomainCompositions(extensions);
  }

  /**
   * @return Returns instance of spec provider manager object.
   */
  @NotNull
  public static XCSpecProviderManager getInstance() {
    return ServiceManager.getService(XCSpecProviderManager.class);
  }

  /**
   * Computes XCSpec file list for passed domain.
   *
   * @param domain Name of the domain related to the files.
   *
   * @return List of XCSpec files related to the domain.
   */
  @NotNull
  public List<XCSpecFile> getXCSpecFileList(@NotNull final String domain) {
    List<XCSpecFile> xcSpecFiles = ContainerUtil.newArrayList();
    List<XCSpecProvider> providers = providersByDomain.get(domain);
    if (providers != null) {
      for (XCSpecProvider provider : providers) {
        for (String file : provider.getFiles()) {
          // Each file is tagged with the domain whose provider listed it, which for recursive
          // calls is the included domain, not the one first requested.
          xcSpecFiles.add(new XCSpecFile(new File(file), domain));
        }
      }
    }
    // Files of included domains follow the domain's own files. Example: if A has provider file f1
    // and includes B with file f2, the result is [f1 tagged A, f2 tagged B].
    for (String includedDomain : getCompositionDomains(domain)) {
      xcSpecFiles.addAll(getXCSpecFileList(includedDomain));
    }
    return xcSpecFiles;
  }

  /**
   * @param domain Name of the domain composition.
   *
   * @return List of domains included into the mentioned composition.
   */
  @NotNull
  public List<String> getCompositionDomains(@NotNull String domain) {
    List<String> list = compositionsByDomain.get(domain);
    // Wrapped so callers cannot change the stored list through this result.
    return list != null ? ContainerUtil.immutableList(list) : ContainerUtil.<String>emptyList();
  }

  /**
   * @return Map of XCSpec providers.
   */
  public Map<String, List<XCSpecProvider>> getXCSpecProviderMap() {
    // Returns the live map built in the constructor, not a copy.
    return providersByDomain;
  }

  /**
   * @return Map of domain compositions.
   */
  public Map<String, List<String>> getDomainCompositionMap() {
    return compositionsByDomain;
  }

  @NotNull
  private static List<Pair<Dictionary, String>> collectPluginExtensions(@Nullable XcodeInstallation installation) {
    if (installation == null) {
      XCLog.LOG.warn("Xcode Installation is null. No extension will be processed.");
      return Collections.emptyList();
    }
    List<Pair<Dictionary, String>> extensions = ContainerUtil.newArrayList();
    for (File pluginData : collectPluginsData(installation)) {
      try {
        // A file that fails to read or parse is logged and skipped, and the loop continues with
        // the next plugin data file.
        Dictionary appInfo = PlistDriver.readAnyFormat(pluginData);
        Dictionary plugin = appInfo.getDictionary("plug-in", Dictionary.EMPTY_DICTIONARY);
        Dictionary exts = plugin.getDictionary("extensions", Dictionary.EMPTY_DICTIONARY);
        for (Dictionary dictionary : exts.getObjects(Dictionary.class)) {
          String point = dictionary.getString("point");
          if (XCSpecProvider.XCODE_EP_NAME.equals(point) || XCSpecDomainComposition.XCODE_EP_NAME.equals(point)) {
            // The parent folder (the plugin's Contents/Resources) becomes the base path that
            // XCSpecProvider prefixes to each relative file name. It is interned so all extensions
            // from one file share one string.
            extensions.add(Pair.create(dictionary, pluginData.getParent().intern()));
          }
        }
      } catch (IOException e) {
        XCLog.LOG.warn(e);
      } catch (InvalidSpecException e) {
        XCLog.LOG.warn(e);
      }
    }
    return extensions;
  }

  @NotNull
  private static Collection<File> collectPluginsData(@NotNull XcodeInstallation installation) {
    List<File> pluginDatas = ContainerUtil.newArrayList();
    for (File pluginsFolder : installation.getXcodePluginsFolders()) {
      // listFiles gives null when the folder is missing or unreadable, in which case that plugins
      // folder contributes nothing.
      File[] listPlugins = pluginsFolder.listFiles();
      if (listPlugins != null) {
        for (File childOfPluginFolder : listPlugins) {
          // Only files matching the mask inside each plugin's Contents/Resources subfolder are
          // collected.
          pluginDatas.addAll(FileUtil.findFilesByMask(pluginDataPattern, new File(childOfPluginFolder, "Contents/Resources")));
        }
      }
    }
    return pluginDatas;
  }

  @NotNull
  private static Map<String, List<XCSpecProvider>> collectXCSpecProviders(@NotNull List<Pair<Dictionary, String>> extensions) {
    Map<String, List<XCSpecProvider>> providers = ContainerUtil.newHashMap();
    for (Pair<Dictionary, String> extension : extensions) {
      // Composition extensions share the extension list and are left for
      // collectDomainCompositions.
      if (!XCSpecProvider.XCODE_EP_NAME.equals(extension.first.getString("point"))) {
        continue;
      }
      try {
        // A blank domain or a file entry without a name throws here; that extension is logged and
        // dropped while the others are kept.
        XCSpecProvider specProvider = new XCSpecProvider(extension.first, extension.second);
        String domain = specProvider.getDomain();
        if (!providers.containsKey(domain)) {
          providers.put(domain, ContainerUtil.<XCSpecProvider>newArrayList());
        }
        providers.get(domain).add(specProvider);
      } catch (InvalidSpecException e) {
        XCLog.LOG.warn(e);
      }
    }
    return providers;
  }

  @NotNull
  private static Map<String, List<String>> collectDomainCompositions(@NotNull List<Pair<Dictionary, String>> extensions) {
    Map<String, List<String>> compositions = ContainerUtil.newHashMap();
    for (Pair<Dictionary, String> extension : extensions) {
      if (!XCSpecDomainComposition.XCODE_EP_NAME.equals(extension.first.getString("point"))) {
        continue;
      }
      try {
        XCSpecDomainComposition domainComposition = new XCSpecDomainComposition(extension.first);
        String domain = domainComposition.getDomain();
        if (!compositions.containsKey(domain)) {
          compositions.put(domain, ContainerUtil.<String>newArrayList());
        }
        // Several compositions for one domain merge into a single list in the order they were
        // found.
        compositions.get(domain).addAll(domainComposition.getIncludedDomains());
      } catch (InvalidSpecException e) {
        XCLog.LOG.warn(e);
      }
    }
    return compositions;
  }
}

/*
 * Finds the gems a Ruby file depends on by running a PSI interpreter over it with a callback that
 * sees each call. The callback turns `gem` calls into dependencies, pulls the dependencies of a
 * gemspec for `gemspec` calls, and maps `require` calls to the installed gem whose lib folder
 * holds the required file. Calls to group, platform, env, run or path that carry a block are
 * interpreted with the same callback, so gems declared inside them are still seen. The platforms,
 * groups and path for such a gem are then read back by walking the enclosing block calls in the
 * PSI tree. All findings go into one map keyed by gem name, so a later entry replaces an earlier
 * one. When the module's bundler lock reader is locked, its entry is used in place of what the
 * file writes.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemSpecParser;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RubyGemDetector implements GemDetector<RFile> {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector");
  @NonNls private static final String GEM_COMMAND = "gem";
  @NonNls private static final String GEMSPEC_COMMAND = "gemspec";
  @NonNls private static final String PATH_COMMAND = "path";
  @NonNls private static final String GROUP_COMMAND = "group";
  @NonNls private static final String RUN_COMMAND = "run";
  @NonNls private static final String ENV_COMMAND = "env";
  @NonNls private static final String PLATFORM_COMMAND = "platform";
  @NonNls private static final String PLATFORMS_COMMAND = "platforms";
  /**
   * Only calls that have a block and whose command is in this set have their body interpreted; for
   * example, a `group :test do ... end` body is walked, while a block on any other command is not
   * descended.
   */
  private static final Set<String> BLOCK_COMMANDS = new HashSet<>(Arrays.asList(GROUP_COMMAND, RUN_COMMAND, ENV_COMMAND, PLATFORM_COMMAND, PLATFORMS_COMMAND, PATH_COMMAND));

  /**
   * Shares the caller's map, so every detected dependency lands directly in the result of detect.
   */
  protected static class DetectorCallable implements PsiCallable {
    private final Map<String, GemDependency> dependencies;
    private final Sdk sdk;
    /**
     * Groups taken from the bundler config; a gem is dropped only when every group it belongs to
     * is in this list.
     */
    private final List<String> ignoredGroups;

    public DetectorCallable(Map<String, GemDependency> dependencies,
                            @Nullable Sdk sdk, List<String> ignoredGroups) {
      this.dependencies = dependencies;
      this.sdk = sdk;
      this.ignoredGroups = ignoredGroups;
    }

    @Override
    public void processCall(RCallArguments callArguments) {
      String command = callArguments.getCommand();
      // The block case is checked before the command cases, so the gem calls inside the body come
      // back into processCall with this same callable as self.
      if (callArguments.hasBlock() && BLOCK_COMMANDS.contains(command)) {
        callArguments.interpretBlockWithGivenSelf(this);
      } else if (GEM_COMMAND.equals(command)) {
        // Passing false makes a locked Gemfile return the lock entry even when it is null, so a
        // gem missing from the lock is skipped.
        final GemDependency dependency = buildRequirement(callArguments, false, ignoredGroups);
        if (dependency == null) {
          return;
        }

        if (!isGemSupportedBySdk(dependency.getName(), dependency, sdk)) {
          return;
        }

        LOG.debug("Detected requirement : " + dependency);
        // Keyed by name, so writing `gem "x"` a second time replaces the first entry.
        dependencies.put(dependency.getName(), dependency);
      } else if (GEMSPEC_COMMAND.equals(command)) {
        processGemspec(callArguments);
      } else if ("require".equals(command)) {
        processRequire(callArguments);
      }
    }

    /**
     * Credits a require to the first gem of the module's SDK whose lib folder contains the
     * required path.
     */
    private void processRequire(RCallArguments callArguments) {
      PsiElement requireElement = callArguments.getRCallElement();
      final PsiFile containingFile = requireElement.getContainingFile();
      final VirtualFile virtualFile = containingFile.getVirtualFile();
      Module module = ModuleUtilCore.findModuleForPsiElement(requireElement);
      // skip gem requires from Gemfile
      if (virtualFile == null || BundlerUtil.isBundlerGemfile(virtualFile) || module == null) {
        return;
      }
      // Only RCall elements can have their require path evaluated; any other call form, or a path
      // that cannot be evaluated, gives up silently.
      String evaluatedPath = requireElement instanceof RCall ? RFileUtil.evaluateRequirePath(virtualFile, (RCall)requireElement) : null;
      if (evaluatedPath == null) {
        return;
      }
      RModuleUtil moduleUtil = RModuleUtil.getInstance();
      Sdk moduleSdk = moduleUtil.findRubySdkForModule(module);
      // Gems are tried in the manager's order, and the method returns at the first hit, so at most
      // one gem is credited per require.
      for (GemInfo gem : GemManager.getInstance().getAllGems(moduleSdk)) {
        VirtualFile libFolder = gem.getLibFolder();
        if (libFolder != null && libFolder.isValid()) {
          // Three candidates are checked in turn: the path plus the Ruby file suffix constant, the
          // path exactly as written, then the path plus ".so". A directory is never a match.
          VirtualFile file = libFolder.findFileByRelativePath(evaluatedPath + RFileUtil.RB_FILE_SUFFIX);
          if (file != null && !file.isDirectory()) {
            // A require carries no version, so the gem is recorded with no constraint.
            dependencies.put(gem.getName(), GemDependency.any(gem.getName()));
            return;
          }
          file = libFolder.findFileByRelativePath(evaluatedPath);
          if (file != null && !file.isDirectory()) {
            dependencies.put(gem.getName(), GemDependency.any(gem.getName()));
            return;
          }
          file = libFolder.findFileByRelativePath(evaluatedPath + ".so");
          if (file != null && !file.isDirectory()) {
            dependencies.put(gem.getName(), GemDependency.any(gem.getName()));
            return;
          }
        }

      }
    }

    /**
     * Collects the dependencies listed in the gemspec that this call points to. Lookup is relative
     * to the directory of the file that contains the call.
     */
    private void processGemspec(RCallArguments callArguments) {
      PsiElement call = callArguments.getCallElement();
      final PsiFile containingFile = call.getContainingFile();
      final VirtualFile virtualFile = containingFile.getVirtualFile();
      VirtualFile parent = virtualFile != null ? virtualFile.getParent() : null;
      if (parent == null) {
        return;
      }
      List<RPsiElement> args = callArguments.getArguments();
      String gemName = null;
      String gemPath = null;
      if (args.size() > 0) {
        for (RPsiElement arg : args) {
          if (!(arg instanceof RAssoc)) {
            continue;
          }
          final RAssoc assoc = (RAssoc)arg;
          final RPsiElement key = assoc.getKey();
          final RPsiElement value = assoc.getValue();
          if (key != null && value != null) {
            String keyTxt = key.getText();
            // Keys are compared with their raw source text, so only keys spelled as ":name" and
            // ":path" are recognised; other options are ignored.
            if (":name".equals(keyTxt)) {
              gemName = value.getText();
            } else if (":path".equals(keyTxt)) {
              gemPath = value.getText();
            }
          }
        }
      }
      VirtualFile gemDir = parent;
      if (gemPath != null) {
        // The path is first resolved against the file's directory, then tried as an absolute path
        // turned into a URL. If neither is found, the gemspec is looked for in the file's own
        // directory.
        VirtualFile pathFile = parent.findFileByRelativePath(gemPath);
        if (pathFile == null) {
            pathFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(gemPath));
        }
        if (pathFile != null) {
          gemDir = pathFile;
        }
      }
      // With no name given, GemUtil picks the spec file in the directory; with a name, only a
      // child called name plus ".gemspec" is used.
      VirtualFile gemspecFile = gemName == null ? GemUtil.getSpecFile(gemDir) : gemDir.findChild(gemName + ".gemspec");
      GemDataContext gemSpecDataContext = GemSpecParser.getInstance().getGemSpec(parent, gemspecFile, true);
      Set<GemDependency> deps = gemSpecDataContext != null ? GemsDataKeys.DEPENDENCIES.getData(gemSpecDataContext) : null;
      Module module = ModuleUtilCore.findModuleForPsiElement(call);
      if (deps != null && module != null) {
        for (GemDependency dep : deps) {
          if (dep != null && isGemSupportedBySdk(dep.getName(), dep, sdk)) {
            // The lock entry, when there is one, replaces the requirement from the gemspec, so the
            // locked version is what gets recorded.
            BundlerGitLockReader lockReader = BundlerGitLockReader.getInstance(module);
            GemDependency lockedDep = lockReader.getDependency(dep.getName());
            if (lockedDep != null) {
              dep = lockedDep;
            }
            LOG.debug("Detected requirement from gemspec: " + dep);
            dependencies.put(dep.getName(), dep);
          }
        }
      }
    }
  }

  @NotNull
  @Override
  public Set<GemDependency> detect(@Nullable Sdk sdk, @Nullable RFile file) {
    if (file == null) return Collections.emptySet();
    final Map<String, GemDependency> result = new LinkedHashMap<>();
    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);

    // The interpreter and the extension providers both read PSI, so both run inside one read
    // action.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        // For a disposed project the map stays empty, but the bundler step after the read action
        // still runs.
        if (file.getProject().isDisposed()) {
          return;
        }
        List<String> ignoredGroups = getIgnoredGroups(file);
        interpreter.interpret(file, new DetectorCallable(result, sdk, ignoredGroups));
        // Provider maps are added after interpretation, so a provider's entry replaces a detected
        // entry of the same name.
        for (ImplicitRequireGemProvider provider : Extensions.getExtensions(ImplicitRequireGemProvider.EP_NAME)) {
          result.putAll(provider.getImplicitDependency(file));
        }
      }
    });
    // 'bundler' is automatically included in each Gemfile
    if (!result.containsKey("bundler") && BundlerUtil.isBundlerGemfile(file)) {
      result.put("bundler", GemDependency.any("bundler"));
    }
    // Copying the values into a HashSet drops the insertion order that the LinkedHashMap kept.
    return new HashSet<>(result.values());
  }

  @NotNull
  private static List<String> getIgnoredGroups(PsiFile file) {
    List<String> ignoredGroups;
    if (BundlerUtil.isBundlerGemfile(file)) {
      Module module = ModuleUtilCore.findModuleForPsiElement(file);
      ignoredGroups = module != null ? BundlerUtil.getIgnoredGroupsFromConfig(module) : Collections.<String>emptyList();
    }
    else {
      ignoredGroups = Collections.emptyList();
    }
    return ignoredGroups;
  }

  @Override
  public boolean accepts(@Nullable Object obj) {
    return obj instanceof RFile;
  }

  /**
   * Checks if supplied gem name can be acceptable for SDK
   */
  public static boolean isGemSupportedBySdk(@NotNull String gemName, @Nullable GemDependency gemDependency, @Nullable Sdk sdk) {
    final String[] availablePlatforms = gemDependency != null ? gemDependency.getPlatforms() : null;
    // no platform named (a lock of another platform only) restricts nothing
    if (availablePlatforms != null && availablePlatforms.length > 0) {
      final List<String> availablePlatformsAsList = Arrays.asList(availablePlatforms);
      if (availablePlatformsAsList.contains("java") && availablePlatformsAsList.contains("ruby")) {
        return true;
      }
      for (String platform : availablePlatforms) {
        if ("ruby".equals(platform) && !JRubySdkUtil.isJRubySDK(sdk)) {
          return true;
        }
        if ("jruby".equals(platform) && JRubySdkUtil.isJRubySDK(sdk)) {
          return true;
        }
        if ("mswin".equals(platform) && SystemInfo.isWindows) {
          return true;
        }
        if ("mingw".equals(platform) && SystemInfo.isWindows) {
          return true;
        }
        if (platform.endsWith("_19") && RubySdkUtil.isRuby19(sdk)) {
          return true;
        }
        if (platform.endsWith("_18") && RubySdkUtil.isRuby18(sdk)) {
          return true;
        }
      }
      return false;
    }
    // This name-suffix check applies only when no platform list was given.
    if ((gemName.endsWith("19") && !RubySdkUtil.isRuby19(sdk))) {
      return false;
    }

    return true;
  }

  /**
   * Processes only the simple case: gem name given as a string literal without expression substitutions
   * @return dependency or null
   */
  @Nullable
  public static GemDependency buildRequirement(RCallArguments callArguments, boolean strict, @Nullable List<String> ignoredGroups) {
    List<RPsiElement> arguments = callArguments.getArguments();
    PsiElement firstArgument = arguments.size() > 0 ? arguments.get(0) : null;
    boolean hasGemName = firstArgument instanceof RStringLiteral && !((RStringLiteral)firstArgument).hasExpressionSubstitutions();
    String gemName = hasGemName ? callArguments.evaluateSimpleStringArgument(0) : null;
    if (StringUtil.isEmpty(gemName) || !GemUtil.NAME_PATTERN.matcher(gemName).matches()) {
      return null;
    }
    if (ignoredGroups == null) ignoredGroups = getIgnoredGroups(callArguments.getCallElement().getContainingFile());
    boolean hasAssocInArg = false;
    for (RPsiElement argument : arguments) {
      hasAssocInArg |= argument instanceof RAssoc;
    }
    // The option-hash form receives "" instead of null when there is no single-argument path block
    // around the call.
    return hasAssocInArg
           ? buildRailsRequirement(arguments, arguments.size(), gemName, getPlatforms(callArguments.getCallElement()),
                                   getGroups(callArguments.getCallElement()), getPath(callArguments.getCallElement()) != null? getPath(callArguments.getCallElement()) : "", strict, ignoredGroups)
           : buildRequirement(gemName, arguments, getPlatforms(callArguments.getCallElement()),
                              getGroups(callArguments.getCallElement()), getPath(callArguments.getCallElement()), strict, ignoredGroups);
  }

  @Nullable
  public static GemDependency buildRequirement(String gemName, List<RPsiElement> arguments, String[] platforms, String[] groups, String relativePath, boolean isInGemfile, @NotNull List<String> ignoredGroups) {
    Module module = ModuleUtilCore.findModuleForPsiElement(arguments.get(0));
    if (module == null || containsAllGroups(groups, ignoredGroups)) {
      return null;
    }
    BundlerGitLockReader lock = BundlerGitLockReader.getInstance(module);
    GemDependency dependency = lock.getDependency(gemName);
    if (lock.isLocked() &&
        BundlerUtil.isBundlerGemfile(arguments.get(0).getContainingFile()) &&
        (!isInGemfile || dependency != null)) {
      return dependency;
    }
    List<String> versions = new ArrayList<>();
    for(int i = 1; i < arguments.size(); ++i) {
      RPsiElement argument = arguments.get(i);
      if (!(argument instanceof RStringLiteral)) {
        continue;
      }
      String version = argument.getText();
      versions.add(TextUtil.removeQuoting(version));
    }
    return GemDependency.create(gemName, ArrayUtil.<String>toStringArray(versions), relativePath, null, false, null,
                                true, relativePath != null, platforms);
  }

  /**
   * Returns false if either list is empty, and true only when every group is ignored. For example,
   * groups [a, b] with ignored [a] gives false, and with ignored [a, b] gives true.
   */
  private static boolean containsAllGroups(String[] groups, List<String> ignoredGroups) {
    if (groups == null || groups.length == 0 || ignoredGroups.size() == 0) {
      return false;
    }
    boolean containsAll = true;
    for (String group : groups) {
      containsAll &= ignoredGroups.contains(group);
    }
    return containsAll;
  }

  @Nullable
  private static GemDependency buildRailsRequirement(List<RPsiElement> arguments, int to, String gemName, String[] platforms, String[] groups, String relativePath, boolean isInGemfile, @NotNull List<String> ignoredGroups) {
    Module module = ModuleUtilCore.findModuleForPsiElement(arguments.get(0));
    if (module == null) {
      return null;
    }
    BundlerGitLockReader lock = BundlerGitLockReader.getInstance(module);
    GemDependency dependency = lock.getDependency(gemName);
    if (!isInGemfile && lock.isLocked() && dependency == null && BundlerUtil.isBundlerGemfile(arguments.get(0).getContainingFile())) {
      return null;
    }
    String version = dependency != null ? dependency.getVersionString() : null;
    String gemUrl = null;
    String libFile = null;
    boolean isFromVcs = false;
    boolean isLocal = false;
    boolean requireLib = true;
    String ref = dependency != null ? dependency.getRef() : null;
    // start with 1, skip gem name
    for (int i = 1; i < to; ++i) {
      RPsiElement element = arguments.get(i);
      if (!(element instanceof RAssoc)) {
        continue;
      }
      final RAssoc assoc = (RAssoc)element;
      final RPsiElement key = assoc.getKey();
      final RPsiElement value = assoc.getValue();
      if (key == null || value == null) {
        continue;
      }
      // For a symbol key its value is compared, not the source text with its colon; any other key
      // is compared by its raw text.
      String keyTxt = key instanceof RSymbol ? ((RSymbol)key).getValue() : key.getText();
      if ("version".equals(keyTxt)) {
        version = dependency != null ? dependency.getVersionString() : value.getText();
      } else if ("source".equals(keyTxt)) {
        gemUrl = value.getText();
      } else if ("path".equals(keyTxt)) {
        VirtualFile virtualFile = assoc.getContainingFile().getVirtualFile();
        String pathToGem = TextUtil.trimTrailingSlashes(RFileUtil.evaluateRequirement(virtualFile, value));
        // Trailing slashes are trimmed first, so "../x/" becomes "../x". If nothing is left, the
        // path from an enclosing path block is used instead.
        if (pathToGem.isEmpty()) {
          pathToGem = relativePath;
        }
        gemUrl = GemUtil.getGemUrlFromPath(pathToGem, virtualFile.getParent());
        isLocal = true;
      } else if ("lib".equals(keyTxt) || "require".equals(keyTxt) || "require_as".equals(keyTxt)) {
        String libText = value.getText();
        // `require: false` turns off requiring and `true` keeps the default. Any other text is
        // taken as the lib file name.
        if ("false".equals(libText)) {
          requireLib = false;
        } else if (!"true".equals(libText)) {
          libFile = libText;
        }
      } else if ("git".equals(keyTxt) || "github".equals(keyTxt)) {
        // Only the flag is set; the git or github URL itself is not stored.
        isFromVcs = true;
      } else if ("ref".equals(keyTxt) || "branch".equals(keyTxt) || "tag".equals(keyTxt)) {
        // The first ref, branch or tag wins, and a ref from the lock wins over all of them.
        if (ref == null) {
          ref = value.getText();
        }
      } else if (PLATFORM_COMMAND.equals(keyTxt) || PLATFORMS_COMMAND.equals(keyTxt)) {
        // An inline option replaces what the enclosing block supplied.
        platforms = parseValues(value);
      } else if (GROUP_COMMAND.equals(keyTxt) || "groups".equals(keyTxt)) {
        groups = parseValues(value);
      }
    }
    // The group check runs after the loop, so an inline `group:` option is taken into account.
    if (containsAllGroups(groups, ignoredGroups)) {
      return null;
    }
    // With no version from either the lock or the options, the gem is recorded with no version
    // constraint; otherwise it gets that single version. String values are unquoted in both cases.
    return version == null
           ? GemDependency.any(gemName, TextUtil.removeQuoting(gemUrl), TextUtil.removeQuoting(libFile), isFromVcs, TextUtil.removeQuoting(ref), requireLib, isLocal, platforms)
           : GemDependency.create(
             gemName, new String[]{TextUtil.removeQuoting(version)}, TextUtil.removeQuoting(gemUrl),
             TextUtil.removeQuoting(libFile), isFromVcs, TextUtil.removeQuoting(ref), requireLib, isLocal, platforms);
  }

  /**
   * An array literal yields the text of each element; any other value yields a one-element array
   * holding its text.
   */
  private static String[] parseValues(RPsiElement rubyHandledElement) {
    if (rubyHandledElement instanceof RArray) {
      return ContainerUtil.map2Array(((RArray)rubyHandledElement).getElements(),
                                     String.class, new Function<RPsiElement, String>() {
          @Override
          public String fun(RPsiElement arg) {
            return RubyPsiUtil.getInstance().getElementText(arg);
          }
        });
    }
    return new String[] {RubyPsiUtil.getInstance().getElementText(rubyHandledElement)};
  }

  /**
   * Returns the arguments of the nearest enclosing block call whose command is one of the given names
   */
  @Nullable
  private static String[] getBlockCallArguments(PsiElement element, String command, String argName) {
    RBlockCall blockCall = PsiTreeUtil.getParentOfType(element, RBlockCall.class);
    while (blockCall != null) {
      RPossibleCall possibleCall = blockCall.getCall();
      if (possibleCall instanceof RCall) {
        RCall call = (RCall)possibleCall;
        if (command.equals(call.getCommand()) || argName.equals(call.getCommand())) {
          return ContainerUtil.map2Array(call.getArguments(),
                                         String.class, new Function<RPsiElement, String>() {
              @Override
              public String fun(RPsiElement arg) {
                return RubyPsiUtil.getInstance().getElementText(arg);
              }
            });
        }
      }
      // The strict lookup starts above the current block call, so the loop moves outward rather
      // than finding the same block again.
      blockCall = PsiTreeUtil.getParentOfType(blockCall,RBlockCall.class,true);
    }
    return null;
  }

  @Nullable
  private static String[] getPlatforms(PsiElement callElement) {
    // Both the singular and the plural command name match.
    return getBlockCallArguments(callElement,PLATFORM_COMMAND,PLATFORMS_COMMAND);
  }

  @Nullable
  private static String[] getGroups(PsiElement callElement) {
    return getBlockCallArguments(callElement,GROUP_COMMAND,GROUP_COMMAND);
  }

  @Nullable
  private static String getPath(PsiElement callElement) {
    // A path block counts only when it has exactly one argument; any other count gives null.
    String[] pathes = getBlockCallArguments(callElement, PATH_COMMAND, PATH_COMMAND);
    if (pathes != null && pathes.length == 1) {
      return pathes[0];
    }
    return null;
  }
}

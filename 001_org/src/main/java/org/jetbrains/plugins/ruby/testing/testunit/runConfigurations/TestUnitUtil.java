/*
 * Recognizes Test::Unit, ActiveSupport-style "test" closures and minitest spec code in the Ruby
 * PSI tree, and derives the test names and regex filters a run needs. The call-name sets declared
 * as constants are handed to RubyPsiInterpreter, either to find an enclosing call with one of
 * those names or, through forEachCallNamed, to pass calls with those names to a PsiCallable. Those
 * callbacks store their result in a Ref that is read once interpretation returns. The remaining
 * checks combine file-name rules, the module's Ruby SDK level and attached gems to decide whether
 * a test framework is usable.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashSet;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class TestUnitUtil {
  @NonNls
  private static final String TEST_METHOD_PREFIX = "test_";

  @NonNls
  static final String ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME = "test";
  @NonNls
  static final String ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME = "setup";
  @NonNls
  static final String ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME = "teardown";
  @NonNls
  private static final Set<String> TEST_CLOSURE_SHORT_NAMES = new HashSet<>(Arrays.asList(ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME));
  /**
   * Filled by the next static block, so it ends up holding "test", "setup" and "teardown".
   */
  public static final Set<String> TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES = new HashSet<>();

  static {
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.addAll(TEST_CLOSURE_SHORT_NAMES);
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.add(ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME);
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.add(ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME);
  }

  @NonNls
  public static final Set<String> MINITEST_GROUP_CALL_SHORT_NAMES = new HashSet<>(Arrays.asList("describe"));
  @NonNls
  public static final Set<String> MINITEST_EXAMPLE_CALL_SHORT_NAMES = new HashSet<>(Arrays.asList("it"));
  @NonNls
  public static final Set<String> MINITEST_SETUP_TEARDOWN_CALL_SHORT_NAMES = new HashSet<>(Arrays.asList("before", "after"));
  /**
   * Filled by the static block below with the union of example and hook names ("it", "before",
   * "after"); it is the target set for the example-or-hook lookup and the second set in the group
   * lookup.
   */
  public static final Set<String> MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES = new HashSet<>();

  static {
    MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES.addAll(MINITEST_EXAMPLE_CALL_SHORT_NAMES);
    MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES.addAll(MINITEST_SETUP_TEARDOWN_CALL_SHORT_NAMES);
  }

  public static final String TUNIT_TEST_FILE_PREFIX = "test_";
  public static final String TEST_UNIT_GEM_NAME = "test-unit";
  public static final String MINITEST_GEM_NAME = "minitest";
  public static final String MINITEST_REPORTERS_GEM_NAME = "minitest-reporters";
  public static final String MINITEST_RAILS_GEM_NAME = "minitest-rails";

  private static final String[] TEST_UNIT_GEM_NAMES = {TEST_UNIT_GEM_NAME};
  private static final String[] MINITEST_GEM_NAMES = {MINITEST_GEM_NAME};

  public static final String GENERATORS_R30_PREFIX = "test_unit:";
  private static final String TEST_METHOD_NAME_REGEX_PREFIX = "/test_\\d+_";

  private TestUnitUtil() {
  }

  /**
   * True only when an enclosing call named "test" is found; the null third argument passes no
   * second name set.
   */
  public static boolean isInActiveSupportTestClosureBlock(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, TEST_CLOSURE_SHORT_NAMES, null) != null;
  }

  /**
   * Uses the same name set as the method above, but the answer comes from isInCallScope rather
   * than from a found block call.
   */
  public static boolean isInActiveSupportTestClosureRegion(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, TEST_CLOSURE_SHORT_NAMES, null);
  }

  /**
   * Only the example name "it" is passed; the group name "describe" is not part of this check.
   */
  public static boolean isInMiniTestSpecExampleOrGroupRegion(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, MINITEST_EXAMPLE_CALL_SHORT_NAMES, null);
  }

  public static boolean isTestUnitFile(final Project project, @Nullable final VirtualFile file) {
    // The file-name check runs first, so a file with any other name returns false without the
    // project-wide class lookup.
    if (!isFileWithValidTestUnitFileName(file)) return false;
    return isTestUnitSupportLoaded(project);
  }

  public static boolean isTestUnitSupportLoaded(final Project project) {
    // Support counts as loaded when the project's symbols include a Test::Unit::TestCase class.
    return SymbolUtil.findSymbol(project, Type.CLASS, "Test::Unit::TestCase", null) != null;
  }

  @SuppressWarnings({"unchecked"})
  @Nullable
  public static Pair<String, String> determineCurrentTestNameAndFilterByMiniTestClosure(@NotNull PsiElement psiElement) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    assert module != null : "Module must not be null here";
    assert RModuleUtil.getInstance().hasRubySupport(module) : "Current module must has ruby support";
    // The version decides which filter format is built below.
    final String minitestVersion = getAttachedMinitestVersion(module);

    // A raw Ref lets the anonymous callback hand its result out; every matching call overwrites
    // it, so the value from the last call processed wins.
    final Ref testNameAndFilteRef = new Ref();
    forEachCallNamed(psiElement, new PsiCallable() {
      @Override
      public void processCall(final RCallArguments arguments) {
        String testName = arguments.evaluateArgument(0);
        if (testName != null) {
          // Example for a version below 3.1.0: "adds two numbers!" becomes "adds_two_numbers_"
          // (each run of non-word characters turns into one underscore, then the result is
          // lowercased), which gives /test_\d+_adds_two_numbers_/.
          if (VersionComparatorUtil.compare(minitestVersion, "3.1.0") < 0) {
            String filterPattern = "/" + TEST_METHOD_PREFIX + "\\d+_" + testName.replaceAll("\\W+", "_").toLowerCase() + "/";
            testNameAndFilteRef.set(Pair.create(testName, filterPattern));
          } else {
            // From 3.1.0 on, the test name goes into the filter as is, with regex characters
            // escaped so they match literally.
            String filterPattern = "/" + TEST_METHOD_PREFIX + "\\d+_" + testName.replaceAll("[\\\\.^$|?*+()\\[\\]{}/]", "\\\\$0") + "/";
            // Example: "a.b (x)" becomes "a\.b \(x\)", which gives /test_\d+_a\.b \(x\)/; spaces
            // and case are kept.
            testNameAndFilteRef.set(Pair.create(testName, filterPattern));
          }
        }
      }
    }, ArrayUtil.toStringArray(MINITEST_EXAMPLE_CALL_SHORT_NAMES));

    return (Pair<String, String>) testNameAndFilteRef.get();
  }

  /**
   * Returns the version of the minitest gem found for the module; when there is no gem or it has
   * no version, falls back to a fixed default chosen by the SDK.
   */
  @NotNull
  private static String getAttachedMinitestVersion(@NotNull Module module) {
    final GemInfo gem = GemSearchUtil.findGemEx(module, MINITEST_GEM_NAME);
    if (gem != null) {
      final String version = gem.getVersion();
      if (version != null) {
        return version;
      }
    }
    // "2.5.1" when the module's SDK is Ruby 1.9, otherwise "4.3.2".
    String version = RubySdkUtil.isRuby19(RModuleUtil.getInstance().findRubySdkForModule(module)) ? "2.5.1" : "4.3.2";
    return version;
  }

  @Nullable
  public static String determineCurrentTestNameByTestClosure(@NotNull PsiElement psiElement) {
    final Ref testNameRef = new Ref();
    forEachCallNamed(psiElement, new PsiCallable() {
      @Override
      public void processCall(final RCallArguments arguments) {
        final String testName = arguments.evaluateArgument(0);
        if (testName != null) {
          testNameRef.set(TEST_METHOD_PREFIX + testName.replaceAll("\\s+", "_"));
        }
      }
    }, ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME);
    return (String) testNameRef.get();
  }

  /**
   * Starts from the element itself or its nearest RPsiElement ancestor and returns without calling
   * the callback when there is none. Otherwise a new interpreter gets the callable registered
   * under the given names and interprets the call tree path from that element.
   */
  private static void forEachCallNamed(@Nullable PsiElement psiElement, PsiCallable callable, String... callNames) {
    RPsiElement rObject = psiElement instanceof RPsiElement ? (RPsiElement) psiElement : PsiTreeUtil.getParentOfType(psiElement, RPsiElement.class);
    if (rObject == null) return;
    RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    interpreter.registerCallable(callable, callNames);
    interpreter.interpretCallsTreePath(rObject, null);
  }

  public static boolean isTestClosureCall(@NotNull final RPossibleCall call) {
    String command = call.getPossibleCommand();
    // An exact, case-sensitive match against "test"; a null command gives false.
    return command != null && ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME.equals(command);
  }

  public static boolean isMiniTestExampleGroupCall(@NotNull final RPossibleCall call) {
    String command = call.getPossibleCommand();
    return command != null && MINITEST_GROUP_CALL_SHORT_NAMES.contains(command);
  }

  public static boolean isUnitTestMethod(@NotNull RMethod rMethod) {
    // Decided by the name prefix alone: any method whose name starts with "test_" counts,
    // whichever class it sits in.
    return rMethod.getName().startsWith(TEST_METHOD_PREFIX);
  }

  /**
   * Matches only "setup" or "teardown"; unlike TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES, "test"
   * itself is not accepted.
   */
  public static boolean isTestClosureSetupTeardownCall(@NotNull RPossibleCall call) {
    String command = call.getPossibleCommand();
    if (command == null) return false;
    if (ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME.equals(command)) return true;
    if (ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME.equals(command)) return true;
    return false;
  }

  @Nullable
  public static RPsiElement findValidTestClosure(@NotNull String name, @NotNull RClass rClass) {
    for (RPsiElement closure : collectAllTestClosuresFrom(rClass)) {
      String testName = TestUnitUtil.determineCurrentTestNameByTestClosure(closure);
      if (name.equals(testName)) return closure;
    }
    return null;
  }

  @NotNull
  public static List<RPsiElement> collectAllTestClosuresFrom(@NotNull RClass rClass) {
    List<RPsiElement> closureBlocks = new ArrayList<>();
    collectTestClosures(rClass, closureBlocks);
    // When nothing is found, the shared empty list is returned instead of the new one, so callers
    // must not add to the result.
    return closureBlocks.size() > 0 ? closureBlocks : Collections.<RPsiElement>emptyList();
  }

  private static void collectTestClosures(RClass rClass, List<RPsiElement> closures) {
    // Only the direct statements of the class body are scanned; "test" calls nested inside other
    // blocks are not collected.
    for (RPsiElement element : rClass.getStatements()) {
      if (element instanceof RPossibleCall) {
        RPossibleCall possibleCall = (RPossibleCall) element;
        if (isTestClosureCall(possibleCall)) {
          closures.add(element);
        }
      }
    }
  }

  /**
   * For Test::Unit, a "test_" prefix is accepted as well as the suffix rules.
   */
  public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile file) {
    return isFileWithValidTestUnitFileName(file, true);
  }

  /**
   * Applies the same rule as Test::Unit, "test_" prefix included.
   */
  public static boolean isFileWithValidMiniTestFileName(@Nullable VirtualFile file) {
    return isFileWithValidTestUnitFileName(file);
  }

  public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile file, boolean withTestPrefix) {
    if (file == null || file.isDirectory()) return false;
    if (!"rb".equals(file.getExtension())) return false;
    String fileName = file.getNameWithoutExtension();
    // Example: "math_test.rb" and "MathTest.rb" pass, "test_math.rb" passes only when
    // withTestPrefix is true, and "math_tests.rb" fails.
    return fileName.endsWith("_test") || fileName.endsWith("Test") || (withTestPrefix && fileName.startsWith(TUNIT_TEST_FILE_PREFIX));
  }

  public static boolean isTestUnitSupportEnabled(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return isTestUnitSupportEnabled(module, sdk);
  }

  /**
   * Minitest counts as enabled without an SDK and on any SDK other than Ruby 1.8; only Ruby 1.8
   * needs the minitest gem to be attached.
   */
  public static boolean isMiniTestSupportEnabled(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // MiniTest is core Ruby 1.9 module
    if (sdk != null && RubySdkUtil.isRuby18(sdk)) {
      return isMiniTestGemAttached(module);
    }
    return true;
  }

  public static boolean isTestUnitSupportEnabled(Module module, Sdk sdk) {
    // without an SDK or on Ruby 1.8 no gem is required
    if (sdk == null || RubySdkUtil.isRuby18(sdk)) {
      return true;
    }
    // On any other SDK the test-unit gem must be attached.
    return isTestUnitGemAttached(module);
  }

  public static boolean isTestUnitGemAttached(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, TEST_UNIT_GEM_NAMES, ArrayUtil.EMPTY_STRING_ARRAY);
  }

  public static boolean isMiniTestGemAttached(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, MINITEST_GEM_NAMES, ArrayUtil.EMPTY_STRING_ARRAY);
  }

  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrBeforeAfterScope(@NotNull final PsiElement psiElement) {
    // Looks for an enclosing "it", "before" or "after" call and passes the group names as the
    // second set.
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES, MINITEST_GROUP_CALL_SHORT_NAMES);
  }

  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    RPossibleCall call = RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, MINITEST_GROUP_CALL_SHORT_NAMES, MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES);
    // Only block calls qualify; a matching call of any other kind gives null.
    return call != null && call instanceof RBlockCall ? (RBlockCall) call : null;
  }
}

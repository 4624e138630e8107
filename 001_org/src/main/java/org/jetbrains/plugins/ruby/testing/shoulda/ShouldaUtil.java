package org.jetbrains.plugins.ruby.testing.shoulda;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Shoulda (shoulda-context) tests: "context" groups, "should" examples and the "setup"/"teardown" of a
 * context, inside a Test::Unit test case. Shoulda makes a test method of each example, named
 * "test: &lt;context names&gt; should &lt;example name&gt;. " (an example outside contexts has the test case's
 * name without "Test" as its context).
 */
public class ShouldaUtil {
  @NonNls public static final String SHOULDA_GEM_NAME = "shoulda";
  @NonNls public static final String SHOULDA_CONTEXT_GEM_NAME = "shoulda-context";
  @NonNls public static final String[] SHOULDA_GEM_NAMES = {SHOULDA_GEM_NAME, SHOULDA_CONTEXT_GEM_NAME};

  /**
   * The context class: shoulda 3 moved it into the shoulda-context gem, as Shoulda::Context::Context.
   */
  @NonNls private static final String SHOULDA_CONTEXT_CLASS = "Shoulda::Context::Context";
  @NonNls private static final String SHOULDA2_CONTEXT_CLASS = "Shoulda::Context";
  @NonNls private static final String SHOULDA3_VERSION = "3.0.0";

  @NonNls private static final Set<String> EXAMPLE_GROUP_CALLS = new HashSet<String>(Arrays.asList("context"));
  @NonNls private static final Set<String> EXAMPLE_CALLS = new HashSet<String>(Arrays.asList("should", "should_not", "should_eventually"));
  @NonNls private static final Set<String> CONTEXT_BEFORE_AFTER_CALLS = new HashSet<String>(Arrays.asList("setup", "teardown"));
  private static final Set<String> EXAMPLE_OR_SETUP_TEARDOWN_CALLS = new HashSet<String>();

  static {
    EXAMPLE_OR_SETUP_TEARDOWN_CALLS.addAll(EXAMPLE_CALLS);
    EXAMPLE_OR_SETUP_TEARDOWN_CALLS.addAll(CONTEXT_BEFORE_AFTER_CALLS);
  }

  @NonNls private static final String TEST_METHOD_PREFIX = "test: ";
  @NonNls private static final String TEST_CASE_NAME_PART = "Test";
  @NonNls private static final String TEST_FILE_PREFIX = "test_";

  private ShouldaUtil() {
  }

  /**
   * Whether the module has a Shoulda gem attached.
   */
  public static boolean isShouldaSupportEnabled(@Nullable final Module module) {
    if (module == null) return false;
    for (String gemName : SHOULDA_GEM_NAMES) {
      if (GemManager.findGem(module, gemName) != null) return true;
    }
    return false;
  }

  /**
   * Whether Shoulda's context class is among the code of the module's project (its gems included).
   */
  public static boolean isShouldaSupportLoaded(@Nullable final Module module) {
    return module != null && SymbolUtil.findSymbol(module.getProject(), Type.CLASS, getShouldContextClass(module), null) != null;
  }

  /**
   * The full name of the context class of the Shoulda the module uses.
   */
  @NotNull
  public static String getShouldContextClass(@Nullable final Module module) {
    if (module == null || GemManager.findGem(module, SHOULDA_CONTEXT_GEM_NAME) != null) return SHOULDA_CONTEXT_CLASS;
    final GemInfo shoulda = GemManager.findGem(module, SHOULDA_GEM_NAME);
    return shoulda != null && VersionComparatorUtil.compare(shoulda.getVersion(), SHOULDA3_VERSION) < 0
           ? SHOULDA2_CONTEXT_CLASS
           : SHOULDA_CONTEXT_CLASS;
  }

  /**
   * A Shoulda test file: named as Test::Unit test files are (foo_test.rb, FooTest.rb, test_foo.rb), in a
   * module Shoulda is loaded for.
   */
  public static boolean isShouldaTestFile(@Nullable final VirtualFile file, @Nullable final Module module) {
    if (file == null || file.isDirectory() || !"rb".equals(file.getExtension())) return false;
    final String name = file.getNameWithoutExtension();
    if (!name.endsWith("_test") && !name.endsWith(TEST_CASE_NAME_PART) && !name.startsWith(TEST_FILE_PREFIX)) return false;
    return isShouldaSupportLoaded(module);
  }

  /**
   * The test method names Shoulda makes start with "test: ".
   */
  public static boolean isShouldaTestMethodName(@Nullable final String name) {
    return name != null && name.startsWith(TEST_METHOD_PREFIX);
  }

  public static boolean isExampleCall(@NotNull final RPossibleCall call) {
    return EXAMPLE_CALLS.contains(call.getPossibleCommand());
  }

  public static boolean isExampleGroupCall(@NotNull final RPossibleCall call) {
    return EXAMPLE_GROUP_CALLS.contains(call.getPossibleCommand());
  }

  public static boolean isContextBeforeAfterCall(@NotNull final RPossibleCall call) {
    return CONTEXT_BEFORE_AFTER_CALLS.contains(call.getPossibleCommand());
  }

  /**
   * The example or setup/teardown block the element is in, unless a context lies between them.
   */
  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrSetupTeardownScope(@NotNull final PsiElement psiElement) {
    return getSimpleCoveringCodeBlockScope(psiElement, EXAMPLE_OR_SETUP_TEARDOWN_CALLS, EXAMPLE_GROUP_CALLS);
  }

  /**
   * The context block the element is in, unless an example or setup/teardown block lies between them.
   */
  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull final PsiElement psiElement) {
    return getSimpleCoveringCodeBlockScope(psiElement, EXAMPLE_GROUP_CALLS, EXAMPLE_OR_SETUP_TEARDOWN_CALLS);
  }

  /**
   * The nearest block call around the element whose call is an accepted one; blocks of other calls are looked
   * through, an excluded one ends the search.
   */
  @Nullable
  private static RBlockCall getSimpleCoveringCodeBlockScope(@NotNull final PsiElement psiElement,
                                                            @NotNull final Set<String> acceptedCalls,
                                                            @NotNull final Set<String> excludedCalls) {
    for (RCodeBlock block = PsiTreeUtil.getParentOfType(psiElement, RCodeBlock.class);
         block != null;
         block = PsiTreeUtil.getParentOfType(block, RCodeBlock.class)) {
      final RBlockCall call = block.getBlockCall();
      if (call == null) return null;
      final String command = call.getPossibleCommand();
      if (acceptedCalls.contains(command)) return call;
      if (excludedCalls.contains(command)) return null;
    }
    return null;
  }

  /**
   * Whether the element is in (or is) an example or a context block call.
   */
  public static boolean isProbablyInCoveringTestScopeRegion(@NotNull final RPsiElement element) {
    return findExampleOrGroupCall(element) != null;
  }

  /**
   * The innermost example or context block call the element is in (or is).
   */
  @Nullable
  private static RBlockCall findExampleOrGroupCall(@NotNull final PsiElement element) {
    for (RBlockCall call = PsiTreeUtil.getParentOfType(element, RBlockCall.class, false);
         call != null;
         call = PsiTreeUtil.getParentOfType(call, RBlockCall.class)) {
      if (isExampleCall(call) || isExampleGroupCall(call)) return call;
    }
    return null;
  }

  /**
   * The name of the example ("a user with a name should be valid") or context ("a user with a name") the
   * element is in; null when it is in neither or a name is not known.
   */
  @Nullable
  public static String determineCurrentExampleName(@NotNull final RPsiElement element) {
    final RBlockCall call = findExampleOrGroupCall(element);
    return call != null ? determineName(call) : null;
  }

  /**
   * The test method Shoulda makes of the example the element is in ("test: a user should be valid. "), or for
   * a context the start shared by the test methods of its examples ("test: a user ").
   */
  @Nullable
  public static String determineCurrentExampleTUnitName(@NotNull final RPsiElement element) {
    final RBlockCall call = findExampleOrGroupCall(element);
    if (call == null) return null;
    final String name = determineName(call);
    if (name == null) return null;
    return TEST_METHOD_PREFIX + name + (isExampleCall(call) ? ". " : " ");
  }

  /**
   * The example or context of the test case class whose test method is (for an example) or whose test methods
   * start with (for a context, when contexts are wanted) the given name.
   */
  @Nullable
  public static RPsiElement findValidTestClosure(@NotNull final String testMethodName, @NotNull final RClass rClass,
                                                 final boolean acceptContexts) {
    for (RBlockCall call : PsiTreeUtil.findChildrenOfType(rClass, RBlockCall.class)) {
      if (PsiTreeUtil.getParentOfType(call, RClass.class) != rClass) continue;
      final boolean example = isExampleCall(call);
      if (!example && !(acceptContexts && isExampleGroupCall(call))) continue;
      final String name = determineCurrentExampleTUnitName(call);
      if (name != null && (example ? name.equals(testMethodName) : testMethodName.startsWith(name))) {
        return call;
      }
    }
    return null;
  }

  /**
   * The names of the contexts around the call, outermost first, then (for an example) the call's words ("should", "should not") and its name.
   */
  @Nullable
  private static String determineName(@NotNull final RBlockCall exampleOrGroup) {
    final List<String> parts = new ArrayList<String>();
    final boolean example = isExampleCall(exampleOrGroup);
    if (example) {
      final String exampleName = getFirstArgumentText(exampleOrGroup);
      if (exampleName == null) return null;
      parts.add(exampleName);
      // should_not, should_eventually: "should not", "should eventually"
      parts.add(exampleOrGroup.getPossibleCommand().replace('_', ' '));
    }
    for (RBlockCall call = example ? PsiTreeUtil.getParentOfType(exampleOrGroup, RBlockCall.class) : exampleOrGroup;
         call != null;
         call = PsiTreeUtil.getParentOfType(call, RBlockCall.class)) {
      if (isExampleGroupCall(call)) {
        final String contextName = getFirstArgumentText(call);
        if (contextName == null) return null;
        parts.add(contextName);
      }
    }
    if (example && parts.size() == 2) {
      // an example outside contexts: Shoulda names its context after the test case
      final RClass testCase = PsiTreeUtil.getParentOfType(exampleOrGroup, RClass.class);
      final String className = testCase != null ? testCase.getName() : null;
      if (className == null) return null;
      parts.add(className.replace(TEST_CASE_NAME_PART, ""));
    }
    Collections.reverse(parts);
    final StringBuilder name = new StringBuilder();
    for (String part : parts) {
      if (name.length() > 0) name.append(' ');
      name.append(part);
    }
    return name.toString();
  }

  @Nullable
  private static String getFirstArgumentText(@NotNull final RBlockCall blockCall) {
    final RPossibleCall call = blockCall.getCall();
    if (!(call instanceof RCall)) return null;
    final List<RPsiElement> arguments = ((RCall)call).getArguments();
    return arguments.isEmpty() ? null : RubyPsiUtil.getInstance().getElementText(arguments.get(0));
  }
}

package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * Tells Test::Unit and minitest test cases apart: classes inheriting from a test case class of the
 * frameworks (or named as test cases are), their test methods, and minitest spec groups.
 */
public class RTestUnitUtil {
  /**
   * The classes a test case inherits from: Test::Unit's, minitest's (old and new names) and Rails'.
   */
  @NonNls private static final Set<String> TEST_CASE_CLASSES = new HashSet<String>(Arrays.asList(
    "Test::Unit::TestCase", "MiniTest::Unit::TestCase", "Minitest::Test", "MiniTest::Test", "MiniTest::Spec", "Minitest::Spec",
    "ActiveSupport::TestCase"));
  @NonNls private static final String TEST_METHOD_PREFIX = "test";
  @NonNls private static final String[] TEST_CASE_NAME_SUFFIXES = {"Test", "TestCase"};
  /**
   * minitest/spec's top-level group call: describe "Thing" do ... end
   */
  @NonNls private static final String MINITEST_GROUP_CALL = "describe";
  /**
   * Constant names joined by "::", as Test::Unit and minitest name a test case when reporting it.
   */
  private static final Pattern SIMPLE_QUALIFIED_NAME = Pattern.compile("[A-Z]\\w*(::[A-Z]\\w*)*");

  private RTestUnitUtil() {
  }

  /**
   * Whether the class inherits, through "<" and however many classes between, from a test case class of
   * Test::Unit, minitest or Rails.
   */
  public static boolean isUnitTestCaseDescendant(@NotNull final RClass rClass) {
    final Set<Symbol> visited = new HashSet<Symbol>();
    Symbol superClass = rClass.resolveSuperClassSymbol(rClass);
    while (superClass != null && visited.add(superClass)) {
      if (superClass instanceof MultiSymbol) {
        // reopenings naming different superclasses: any of them may make it a test case
        for (PsiElement declaration : superClass.getAllDeclarations(rClass)) {
          if (declaration instanceof RClass && isTestCaseClassOrDescendant((RClass)declaration)) return true;
        }
        return false;
      }
      if (TEST_CASE_CLASSES.contains(SymbolUtil.getSymbolFullQualifiedName(superClass))) return true;
      final PsiElement element = superClass.getPsiElement();
      superClass = element instanceof RClass ? ((RClass)element).resolveSuperClassSymbol(rClass) : null;
    }
    return false;
  }

  private static boolean isTestCaseClassOrDescendant(@NotNull final RClass rClass) {
    return TEST_CASE_CLASSES.contains(getQualifiedName(rClass)) || isUnitTestCaseDescendant(rClass);
  }

  /**
   * The class's name with those of the modules and classes it is nested in ("Calc::AddTest").
   */
  @NotNull
  private static String getQualifiedName(@NotNull final RClass rClass) {
    final String name = rClass.getQualifiedName();
    return name != null ? name : rClass.getFullName();
  }

  /**
   * A test case by inheritance, or (its framework not being among the libraries the superclass resolves in)
   * by its name: FooTest, FooTestCase.
   */
  public static boolean isUnitTestCaseLikeClass(@NotNull final RClass rClass) {
    if (isUnitTestCaseDescendant(rClass)) return true;
    final String name = rClass.getName();
    if (name == null) return false;
    for (String suffix : TEST_CASE_NAME_SUFFIXES) {
      if (name.endsWith(suffix)) return true;
    }
    return false;
  }

  /**
   * The name the test runner knows the class by ("Foo::BarTest"), or null when the name written is not a
   * plain constant path (e.g. a class on an expression's value).
   */
  @Nullable
  public static String getSimpleTestClassQualifiedName(@NotNull final RClass rClass) {
    final String name = getQualifiedName(rClass);
    return SIMPLE_QUALIFIED_NAME.matcher(name).matches() ? name : null;
  }

  /**
   * Whether the file defines (at top level or inside its modules and classes) a test case like class.
   */
  public static boolean containsTestCaseLikeClasses(@NotNull final RFile file) {
    return containsTestCaseLikeClasses((RContainer)file);
  }

  private static boolean containsTestCaseLikeClasses(@NotNull final RContainer container) {
    for (RPsiStructureElement element : container.getStructureElements()) {
      if (element instanceof RClass && isUnitTestCaseLikeClass((RClass)element)) return true;
      if (element instanceof RContainer && !(element instanceof RMethod) && containsTestCaseLikeClasses((RContainer)element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether the file has a minitest spec group (describe ... do) at its top level.
   */
  public static boolean containsToplevelMinitestExampleGroups(@NotNull final RFile file) {
    for (RPsiStructureElement element : file.getStructureElements()) {
      if (element instanceof RBlockCall && MINITEST_GROUP_CALL.equals(((RBlockCall)element).getPossibleCommand())) return true;
    }
    return false;
  }

  /**
   * An instance method the runner runs as a test: its name starts with "test".
   */
  public static boolean hasValidTestNameAndNotSingleton(@NotNull final RMethod method) {
    if (method instanceof RSingletonMethod) return false;
    final String name = method.getName();
    return name != null && name.startsWith(TEST_METHOD_PREFIX);
  }
}

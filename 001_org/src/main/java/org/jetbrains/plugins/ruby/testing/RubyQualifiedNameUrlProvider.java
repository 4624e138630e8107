/*
 * Resolves test-location URLs of the "ruby_qn" and "ruby_minitest_qn" protocols to PSI locations.
 * getLocation splits the path into a class or module path and an optional method name, finds
 * containers by the short name in the class/module name index, and hands each RClass among them to
 * processRClass. processRClass resolves the class symbol by the full qualified name, then the
 * method as an instance method, falling back to test closures found by TestUnitUtil and then
 * ShouldaUtil. Results go into one list that getLocation creates and processRClass appends to.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyProjectAndLibrariesScope;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RubyQualifiedNameUrlProvider implements SMTestLocator {
  public static final String RUBY_QUALIF_NAME_PROTOCOL_ID = "ruby_qn";
  public static final String RUBY_MINITEST_PROTOCOL_ID = "ruby_minitest_qn";

  /**
   * The class keeps no state beyond constants, so one shared instance serves all callers.
   */
  public static final RubyQualifiedNameUrlProvider INSTANCE = new RubyQualifiedNameUrlProvider();

  /**
   * @param path contains fq class or module name and optionally method name separated by '.'
   */
  @Override
  @NotNull
  public List<Location> getLocation(@NotNull final String protocol,
                                    @NotNull final String path,
                                    @NotNull final Project project,
                                    @NotNull final GlobalSearchScope scope) {
    // Both protocols are handled the same way; any other protocol gives an empty list.
    if (RUBY_QUALIF_NAME_PROTOCOL_ID.equals(protocol) || RUBY_MINITEST_PROTOCOL_ID.equals(protocol)) {
      // Only the first '.' splits the path: for "Foo::BarTest.test_x" the class part is
      // "Foo::BarTest" and the method name is "test_x". Any further dots stay in the method name.
      final int pos = path.indexOf('.');
      final List<String> classOrModulePath;
      final String methodName;
      if (pos == -1) {
        classOrModulePath = RNameUtil.qualifiedNameToPath(path);
        methodName = null;
      }
      else {
        classOrModulePath = RNameUtil.qualifiedNameToPath(path.substring(0, pos));
        methodName = path.substring(pos + 1);
      }
      // This guard comes before get(size - 1), which would fail on an empty path.
      if (classOrModulePath.isEmpty()) return Collections.emptyList();
      final String shortClassOrModuleName = classOrModulePath.get(classOrModulePath.size() - 1);
      final String classOrModuleFullQualifiedName = RNameUtilCore.getFullQualifiedNameByPath(classOrModulePath);
      final ArrayList<Location> locations = new ArrayList<Location>();
      if (shortClassOrModuleName == null) return Collections.emptyList();
      assert classOrModuleFullQualifiedName != null;
      // The index is searched by the short name only, so same-named containers in other namespaces
      // are visited too. processRClass then looks up the full qualified name within each one.
      for (final RContainer rContainer : findRContainers(project, shortClassOrModuleName)) {
        // Lets a cancelled operation stop the loop between containers.
        ProgressManager.checkCanceled();
        // Only classes are processed; a module returned by the index adds nothing, even when the
        // path names it.
        if (rContainer instanceof RClass) {
          processRClass(project, rContainer, classOrModuleFullQualifiedName, methodName, locations);
        }
      }
      return locations;
    }
    return Collections.emptyList();
  }

  /**
   * @param container container to search inside
   * @param classOrModuleFullQualifiedName module or class name to find
   * @param methodName optional name of nethod inside class or module
   * @param locations result - locations to fill
   */
  private static void processRClass(
    final Project project, final RContainer container, @NotNull final String classOrModuleFullQualifiedName,
    @Nullable final String methodName,
    List<Location> locations) {
    final Symbol testOrSuiteClassSymbol = SymbolUtil.findSymbol(project, Type.CLASS, classOrModuleFullQualifiedName, container);
    if (testOrSuiteClassSymbol == null) return;
    final Symbol testOrSuiteMethodSymbol;
    // When no instance method matches, the name may belong to a test defined by a block.
    // TestUnitUtil is tried before ShouldaUtil, and the first closure found is the only location
    // added for this container.
    if (methodName != null) {
      testOrSuiteMethodSymbol = findRMethodSymbolForTest(testOrSuiteClassSymbol, methodName);
      if (testOrSuiteMethodSymbol == null) {
        final PsiElement psiElement = testOrSuiteClassSymbol.getPsiElement();
        if (psiElement instanceof RClass) {
          final RClass rClass = (RClass)psiElement;
          RPsiElement resolvedClosure = TestUnitUtil.findValidTestClosure(methodName, rClass);
          if (resolvedClosure != null) {
            locations.add(PsiLocation.fromPsiElement(project, resolvedClosure));
            return;
          }
          resolvedClosure = ShouldaUtil.findValidTestClosure(methodName, rClass, false);
          if (resolvedClosure != null) {
            locations.add(PsiLocation.fromPsiElement(project, resolvedClosure));
            return;
          }
        }
      }
    }
    else {
      testOrSuiteMethodSymbol = null;
    }
    // The class symbol is used when no method name was given, or when neither a method nor a
    // closure was found. The locations then point at the class declarations.
    final Symbol methodOrClassSymbol = testOrSuiteMethodSymbol != null
                                       ? testOrSuiteMethodSymbol
                                       : testOrSuiteClassSymbol;
    final Collection<PsiElement> allDeclarations = methodOrClassSymbol.getAllDeclarations(container);
    for (final PsiElement declarationElement : allDeclarations) {
              locations.add(PsiLocation.fromPsiElement(project, declarationElement));
            }
  }

  @Nullable
  private static Symbol findRMethodSymbolForTest(@NotNull final Symbol testOrSuiteClassSymbol,
                                                 @NotNull final String methodName) {
    // Looks only for instance methods, in instance context, starting from the class's PSI element.
    return SymbolUtil.findSymbol(testOrSuiteClassSymbol, methodName, Type.INSTANCE_METHOD.asSet(), Context.INSTANCE,
                                 testOrSuiteClassSymbol.getPsiElement());
  }

  /**
   * Searches project sources and libraries whatever scope was passed to getLocation.
   */
  private static Collection<RContainer> findRContainers(Project project, String classOrModuleName) {
    return RubyClassModuleNameIndex.find(project, classOrModuleName, new RubyProjectAndLibrariesScope(project));
  }

}

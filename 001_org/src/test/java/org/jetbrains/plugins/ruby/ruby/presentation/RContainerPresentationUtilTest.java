/*
 * Parses a singleton method A.test whose body holds an if with a nested method, which in turn
 * holds a deeper method. It checks how the PSI reports the method's path, full name, statements
 * and structure elements. It then checks the strings RContainerPresentationUtil builds: the
 * container name with or without the file's presentable location, and the location of a method.
 * That location names the method's enclosing container rather than the method itself.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RContainerPresentationUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void methodPathsStructureAndLocation() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "a.rb", RubyLanguage.INSTANCE, "def A.test(a)\n  if a\n    def inner\n      def deep; end\n    end\n  end\n  a\nend\n");
      final RSingletonMethod method = PsiTreeUtil.findChildOfType(file, RSingletonMethod.class);
      assertEquals(Arrays.asList("A", "test"), method.getFullPath());
      assertEquals("A::test", method.getFullName());
      // The body has two statements: the if and the trailing a.
      assertEquals(2, method.getCompoundStatement().getStatements().size());

      // the method inside the if, not the one inside that method
      final List<RPsiStructureElement> elements = method.getStructureElements();
      // A count of one shows that a method nested in an if is still collected, while deep, one
      // method level lower, is not.
      assertEquals(1, elements.size());
      final RMethod inner = (RMethod)elements.get(0);
      assertEquals("inner", inner.getName());

      // The location text is taken from the file rather than written out, so the assertions do not
      // depend on its exact wording.
      final String location = ((RFile)file).getPresentableLocation();
      assertEquals("A::test in " + location, RContainerPresentationUtil.getContainerNameWithLocation(method, true));
      // With false the location suffix is dropped, and the full name runs through the outer
      // method, giving A::test::inner.
      assertEquals("A::test::inner", RContainerPresentationUtil.getContainerNameWithLocation(inner, false));
      assertEquals("A::test in " + location, RContainerPresentationUtil.getLocation(inner));
      // For A.test the location is its receiver A, one level above the method, just as the
      // location of inner is A::test.
      assertEquals("A in " + location, RContainerPresentationUtil.getLocation(method));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

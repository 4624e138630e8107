/*
 * Checks the three declaration range handlers: modules, classes and methods. Each handler is
 * matched to a PSI type by the start of its class name. Its range is cut out of the source, and
 * the headers are joined with "|" to compare against the expected text.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.contextInfo;

import com.intellij.codeInsight.hint.DeclarationRangeHandler;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.*;

public class DeclarationRangeHandlersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @SuppressWarnings("unchecked")
  @Test
  public void headersOfClassesModulesAndMethods() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Nested module, class and method declarations, with a superclass and three kinds of
      // parameter lists: bare, none and parenthesised with a default.
      String text = "module M\n  class Foo < Bar\n    def m a, b\n    end\n    def n\n    end\n    def area(r = 1)\n    end\n  end\n  class Baz\n  end\nend\n";
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
      List<Object> handlers = launcher.getApplication().getExtensions("com.intellij.declarationRangeHandler");
      // Exactly three handlers are expected, one for each of the declaration types below.
      assertEquals(3, handlers.size());
      StringBuilder headers = new StringBuilder();
      // The type loop is outermost, so the output lists all modules, then all classes, then all
      // methods, whatever their order in the text.
      for (Class<? extends PsiElement> type : new Class[]{RModule.class, RClass.class, RMethod.class}) {
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, type)) {
          for (Object handler : handlers) {
            // A handler serves a type when its simple class name begins with that type's simple
            // name, for example "RMethod" for RMethod.
            if (handler.getClass().getSimpleName().startsWith(type.getSimpleName())) {
              // The range is applied to the same text the file was created from, so its offsets
              // match.
              headers.append(((DeclarationRangeHandler<PsiElement>) handler).getDeclarationRange(element).substring(text)).append('|');
            }
          }
        }
      }
      // Each header stops before the body. A class keeps its superclass, and a method keeps its
      // parameters with or without parentheses, defaults included.
      assertEquals("module M|class Foo < Bar|class Baz|def m a, b|def n|def area(r = 1)|", headers.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

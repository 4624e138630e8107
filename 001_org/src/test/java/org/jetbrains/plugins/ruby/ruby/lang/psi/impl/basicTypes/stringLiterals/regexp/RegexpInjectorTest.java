/*
 * Checks that the first registered language injector assigns the Ruby 1.9 regexp language to the
 * body of a plain regexp literal. It also checks that a regexp containing a substitution gets no
 * injection at all.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.idea.Launcher;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RegexpInjectorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void regexpContentGetsTheRegexpLanguageUnlessItHasSubstitutions() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Index 0 is the first injector registered under this extension point; the test relies on it
      // being the Ruby regexp injector.
      final LanguageInjector injector = (LanguageInjector)launcher.getApplication().getExtensions("com.intellij.languageInjector").get(0);
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, "a = /ab+c/i\nb = /x#{a}/\n");
      final List<String> places = new ArrayList<String>();
      for (RRegexpLiteralImpl regexp : PsiTreeUtil.findChildrenOfType(file, RRegexpLiteralImpl.class)) {
        // The callback records the language ID together with the slice of the literal's text that
        // the injected range covers.
        injector.getLanguagesToInject((PsiLanguageInjectionHost)regexp, (language, range, prefix, suffix) ->
          places.add(language.getID() + ":" + range.substring(regexp.getText())));
      }
      // Only the first literal is injected, and its range covers "ab+c" alone, so the slashes and
      // the "i" flag are excluded; "/x#{a}/" adds nothing.
      assertEquals("[" + Ruby19RegexpLanguage.INSTANCE.getID() + ":ab+c]", places.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

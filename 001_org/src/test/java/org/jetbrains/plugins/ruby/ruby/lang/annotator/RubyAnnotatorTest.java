/*
 * Finds the Ruby annotator among the registered annotator extensions and runs it over the elements
 * of in-memory Ruby files. The language level is set per call, and the error messages are
 * collected. One test checks that block-local variables are an error at Ruby 1.8 and not at 1.9.
 * The other checks that, of several method definitions and a class, only the lowercase class name
 * is an error. Each test starts its own launcher and disposes project and application in finally.
 */
package org.jetbrains.plugins.ruby.ruby.lang.annotator;

import com.intellij.idea.Launcher;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RubyAnnotatorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void blockLocalVariablesAreAnErrorOnlyBelowRuby19() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Annotator annotator = null;
      // Keeps the last RubyAnnotator found. The variable stays null if none is registered, which
      // the assertion below rejects.
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.annotator")) {
        if (extension instanceof RubyAnnotator) annotator = (Annotator) extension;
      }
      assertNotNull(annotator);
      // The y after the semicolon in the block parameters is a block-local variable.
      String text = "[1].each { |x; y| y = x }\n";
      assertTrue(errors(annotator, launcher, text, LanguageLevel.RUBY18)
                   .contains("Block local variables are not supported by this Ruby language level"));
      assertEquals("[]", errors(annotator, launcher, text, LanguageLevel.RUBY19).toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void onlyClassAndModuleNamesMustBeConstants() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Annotator annotator = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.annotator")) {
        if (extension instanceof RubyAnnotator) annotator = (Annotator) extension;
      }
      // foo, self.bar and the setter baz= give no error; only class dog does.
      String text = "def foo\nend\ndef self.bar\nend\ndef baz=(v)\nend\nclass dog\nend\n";
      assertEquals("[Class or module name must be a constant]", errors(annotator, launcher, text, LanguageLevel.RUBY19).toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  private static List<String> errors(Annotator annotator, Launcher launcher, String text, LanguageLevel level) {
    PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
    // The level is stored on the file before any element is annotated, so the annotator sees it
    // from the first element.
    file.putUserData(RFileImpl.LANGUAGE_LEVEL, level);
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    for (PsiElement element : PsiTreeUtil.collectElementsOfType(file, PsiElement.class)) {
      annotator.annotate(element, holder);
    }
    List<String> errors = new ArrayList<String>();
    // Only annotations of ERROR severity are kept, in the order the holder returns them.
    for (Annotation annotation : holder) {
      if (Annotation.ERROR.equals(annotation.getSeverity())) errors.add(annotation.getMessage());
    }
    return errors;
  }
}

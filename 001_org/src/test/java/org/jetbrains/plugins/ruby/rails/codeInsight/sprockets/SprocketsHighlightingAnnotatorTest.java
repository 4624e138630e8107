/*
 * Runs the Sprockets highlighting annotator, taken from the registered annotator extensions, over
 * every comment of a file built from text. It then reports the source text under each annotation
 * range. One directive line, parsed with the Ruby language in both cases, gives the directive word
 * and its argument in a file named .js. The same line gives nothing in a file named .rb, so the
 * outcome depends on the file name alone.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.idea.Launcher;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class SprocketsHighlightingAnnotatorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void directiveAndArgumentOfSprocketsCommentsAreHighlighted() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Annotator annotator = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.annotator")) {
      if (extension instanceof SprocketsHighlightingAnnotator) annotator = (Annotator) extension;
    }
    assertNotNull(annotator);
    assertEquals("[require, jquery]", annotate(annotator, launcher, "application.js", "#= require jquery\n"));
    assertEquals("[]", annotate(annotator, launcher, "application.rb", "#= require jquery\n"));
    launcher.getApplication().dispose();
  }

  /**
   * Returns the list's toString form. For example, "#= require jquery\n" in application.js gives
   * "[require, jquery]", one entry per annotation in holder order. Ranges are cut from text
   * directly, which works because the file is built from that same text starting at offset 0.
   */
  private static String annotate(Annotator annotator, Launcher launcher, String name, String text) {
    PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(name, RubyLanguage.INSTANCE, text);
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    // Only PsiComment elements are handed to the annotator; it sees nothing else of the file.
    for (PsiElement comment : PsiTreeUtil.collectElementsOfType(file, PsiComment.class)) {
      annotator.annotate(comment, holder);
    }
    List<String> texts = new ArrayList<String>();
    for (Annotation annotation : holder) texts.add(annotation.getRange().substring(text));
    return texts.toString();
  }
}

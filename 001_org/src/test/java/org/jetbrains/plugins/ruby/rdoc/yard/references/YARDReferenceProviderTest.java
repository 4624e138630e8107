package org.jetbrains.plugins.ruby.rdoc.yard.references;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The references of YARD comments, as the annotator asks the provider for them.
 */
public class YARDReferenceProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static List<String> references(PsiFile file, int comment) {
    final PsiComment element = new ArrayList<PsiComment>(PsiTreeUtil.findChildrenOfType(file, PsiComment.class)).get(comment);
    final List<String> result = new ArrayList<String>();
    for (PsiReference reference : YARDReferenceProvider.getInstance().getReferencesByElement(element, new ProcessingContext())) {
      result.add(reference.getClass().getSimpleName() + ":" + reference.getRangeInElement().substring(element.getText()));
    }
    return result;
  }

  @Test
  public void parameterNamesOfAMethodAndOfAMethodDirective() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "a.rb", RubyLanguage.INSTANCE, "x = 1\n# @param [String] name\ndef greet(name)\nend\n# @!method find(id)\n#   @param id\n");
      assertTrue(references(file, 0).toString(), references(file, 0).contains("YARDParameterReference:name"));
      assertEquals("[YARDDocumentationParameterReference:id]", references(file, 2).toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

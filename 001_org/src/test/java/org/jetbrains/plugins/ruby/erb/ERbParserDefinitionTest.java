/*
 * Checks that the ERB parser turns each Ruby tag of a template into an injection tag and keeps ERB
 * comments and unclosed tags in the tree. The test parses one template that has a trim marker, a
 * comment tag and an unclosed tag at the end, then inspects the resulting tree.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ERbParserDefinitionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void eachRubyTagIsAnInjection() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The template has a "-%>" trim marker, a "<%#" comment tag and an unclosed "<%= broken" at
      // its end.
      String text = "<ul>\n<% items.each do |i| -%>\n<li><%= i %></li><%# note %>\n<% end %>\n</ul><%= broken";
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("list.html.erb", ERbFileType.ERB, text);
      assertTrue(file instanceof ERbFile);
      assertEquals(text, file.getText());
      List<String> tags = new ArrayList<String>();
      // Collects each injection tag's inner text in document order.
      for (ERbRubyInjectionTag tag : PsiTreeUtil.findChildrenOfType(file, ERbRubyInjectionTag.class)) tags.add(tag.getTagText());
      // There are four entries: the comment tag makes no injection, the "-" of "-%>" stays out of
      // the first entry, and the unclosed tag still yields " broken".
      assertEquals("[ items.each do |i| ,  i ,  end ,  broken]", tags.toString());
      // Passing false lets the element at "note" count as the comment itself.
      assertTrue(PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("note")), PsiComment.class, false) != null);
      // The unclosed tag at the end is what leaves error elements in the tree.
      assertTrue(PsiTreeUtil.hasErrorElements(file));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

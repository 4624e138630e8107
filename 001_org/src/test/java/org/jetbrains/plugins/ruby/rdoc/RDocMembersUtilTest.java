/*
 * Opens a Ruby file whose class declares some members only in comments, then checks the class's
 * documentation symbols, the resolution of a call to a comment-declared method and the completion
 * variants offered after a dot. member() finds the qualified reference for a given call text. The
 * project and then the application are disposed in finally.
 */
package org.jetbrains.plugins.ruby.rdoc;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Members that only comments declare are members of their class, each once: a call resolves to the comment, and
 * completion offers them.
 */
public class RDocMembersUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The reference of the member call after the dot of the marker. */
  private static PsiReference member(PsiFile file, String marker) {
    // Starts at the character after the marker's dot, e.g. the s of spin in "w.spin", and walks up
    // the parents until one holds an RQualifiedReferenceBase. If no ancestor does, each becomes
    // null and the loop throws a NullPointerException.
    for (PsiElement each = file.findElementAt(file.getText().indexOf(marker) + marker.indexOf('.') + 1); ; each = each.getParent()) {
      for (PsiReference reference : each.getReferences()) {
        if (reference instanceof RQualifiedReferenceBase) return reference;
      }
    }
  }

  @Test
  public void membersOfDocumentationComments() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "wheel.rb", "class Wheel\n  # :method: spin\n  # :attr_reader: size\n  # @attr weight\n\n" +
                                                       "  def roll\n  end\nend\nw = Wheel.new\nw.spin\nw.s\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild("wheel.rb"));
      assertEquals("[INSTANCE_METHOD spin, FIELD_READER size, FIELD_READER weight, FIELD_WRITER weight=]",
                   PsiTreeUtil.findChildOfType(file, RClass.class).getDocumentationSymbols().toString());
      // The call resolves to the comment line that declares the method, not to any def.
      assertEquals("# :method: spin", member(file, "w.spin").resolve().getText());
      final List<String> variants = new ArrayList<String>();
      // The newline in the marker makes it match the last line, w.s, and not the start of w.spin.
      for (Object each : member(file, "w.s\n").getVariants()) {
        variants.add(((LookupElement)each).getLookupString());
      }
      assertEquals("[spin, size]", variants.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

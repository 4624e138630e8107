/*
 * Checks the navigator helpers that climb from a variable element to whatever declares or assigns
 * it. Block parameters lead to their RBlockVariables, a rescue variable leads to its RRescueBlock,
 * and left-hand sides lead to plain, self- or multiple assignments. Each positive case is paired
 * with a negative one that uses the same name where it is only read. Every element is located by
 * text through the private at helper in one parsed snippet.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RBlockVariableNavigatorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void variablesAreDeclaredByTheirBlockOrRescueAndAssignedByTheirLeftSide() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "e.rb", RubyLanguage.INSTANCE, "x { |a, (b, c)| a }\nbegin\nrescue E => g\n  y = g\nend\nz += 1\nc, d = 1, 2\n");
      final RBlockVariables blockVariables = PsiTreeUtil.findChildOfType(file, RBlockVariables.class);
      // c sits inside the nested (b, c) and still maps to the outer block variables. The a in the
      // block body is a use, so it yields null.
      assertSame(blockVariables, RBlockVariableNavigator.getByRPsiElement(at(file, "c)")));
      assertNull(RBlockVariableNavigator.getByRPsiElement(at(file, "a }")));

      final RRescueBlock rescue = PsiTreeUtil.findChildOfType(file, RRescueBlock.class);
      // The first "g\n" is the variable after =>. "g\nend" is the read in y = g, which belongs to
      // no rescue clause.
      assertSame(rescue, RRescueBlockNavigator.getByRPsiElement(at(file, "g\n")));
      assertNull(RRescueBlockNavigator.getByRPsiElement(at(file, "g\nend")));

      // The left part y leads to its assignment. g on the right side yields null, and so does z in
      // z +=, because a self-assignment is only found by its own navigator on the next line.
      assertEquals("y = g", RAssignmentExpressionNavigator.getAssignmentByLeftPart(at(file, "y =")).getText());
      assertNull(RAssignmentExpressionNavigator.getAssignmentByLeftPart(at(file, "g\nend")));
      assertNull(RAssignmentExpressionNavigator.getAssignmentByLeftPart(at(file, "z +=")));
      assertEquals("z += 1", RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(at(file, "z +=")).getText());
      // d is the second target of c, d = 1, 2, so the assignment found is the multiple-assignment
      // kind.
      assertTrue(RAssignmentExpressionNavigator.getAssignmentByLeftPart(at(file, "d =")) instanceof RMultiAssignmentExpression);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /**
   * indexOf takes the first occurrence of text, findElementAt returns the leaf token there, and
   * getParent lifts it to the enclosing element. Each text must therefore first occur at the
   * intended place, so "c)" is used to skip the c in the later c, d.
   */
  private static RPsiElement at(PsiFile file, String text) {
    return (RPsiElement)file.findElementAt(file.getText().indexOf(text)).getParent();
  }
}

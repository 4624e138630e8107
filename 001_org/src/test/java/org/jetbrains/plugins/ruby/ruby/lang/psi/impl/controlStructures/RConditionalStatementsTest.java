/*
 * Checks the accessors of conditional and loop nodes in one parsed file: the branches of
 * if/elsif/else, the three parts of a ternary, how boolean, comparison and arithmetic operators
 * nest, and which loop a break belongs to. Each node is found as the first of its type in the
 * file, so the order of the input lines matters.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RConditionalStatementsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void branchesOfIfTernaryOperatorsAndBreak() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The last line puts a break inside a do block inside a while loop, and a second break
      // directly in the loop, so the two breaks must find different loops.
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("c.rb", RubyLanguage.INSTANCE,
        "x = if a then 1 elsif b then 2 else 3 end\n" +
        "y = c ? 4 : 5\n" +
        "z = a && !b == 1 + 2\n" +
        "while d do\n  [1].each do break 7 end\n  break 6\nend\n");
      final RIfStatement ifStatement = PsiTreeUtil.findChildOfType(file, RIfStatement.class);
      // trim is needed because the then block's text includes the spaces around "1".
      assertEquals("1", ifStatement.getThenBlock().getText().trim());
      assertEquals("b", ifStatement.getElsifBlocks().get(0).getCondition().getText());
      assertEquals("3", ifStatement.getElseBlock().getBody().getText().trim());

      final RTernaryExpression ternary = PsiTreeUtil.findChildOfType(file, RTernaryExpression.class);
      assertEquals("c", ternary.getCondition().getText());
      assertEquals("4", ternary.getTrueCommand().getText());
      assertEquals("5", ternary.getFalseCommand().getText());

      final RBoolBinExpression and = PsiTreeUtil.findChildOfType(file, RBoolBinExpression.class);
      // "&&" binds loosest, so its right side is the whole comparison; "!" binds tighter than
      // "==", and "+" binds tighter still, giving "a && ((!b) == (1 + 2))".
      final RBoolMatchingExpression equals = (RBoolMatchingExpression)and.getRightOperand();
      assertTrue(equals.getLeftOperand() instanceof RBoolNegExpression);
      assertEquals(RubyTokenTypes.tPLUS, ((RBinaryExpression)equals.getRightOperand()).getOperationType());

      final RWhileStatement loop = PsiTreeUtil.findChildOfType(file, RWhileStatement.class);
      // The breaks come back in document order, so index 0 is "break 7" inside the block and index
      // 1 is "break 6".
      final RBreakStatement[] breaks = PsiTreeUtil.collectElementsOfType(loop, RBreakStatement.class).toArray(new RBreakStatement[0]);
      // For a break inside a do block, the enclosing loop is the block call itself, not the while
      // statement around it.
      assertEquals("[1].each do break 7 end", breaks[0].getLoop().getText());
      assertSame(loop, breaks[1].getLoop());
      // The break's first parameter is the value it returns from the loop.
      assertEquals("6", breaks[1].getParams().get(0).getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}

/*
 * Offers and performs the rewrite of a one-statement if or unless block at the caret into Ruby's
 * trailing modifier form. For example, an if whose then block holds only `run`, with condition
 * `ready?`, becomes `run if ready?`. isAvailable and invoke both walk up from the caret leaf to
 * the nearest enclosing conditional and let getSingleStatementBlock decide whether its shape
 * qualifies. invoke then builds text from that one statement, the keyword chosen by
 * getModifierKeyword and the condition, parses it and replaces the whole conditional with the
 * result.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;

/**
 * Represent intention for converting one-statement if/unless to modifier operators.
 */
public class StatementToModifierIntention implements IntentionAction {
  /**
   * Used by invoke to report generated text that does not parse to a modifier statement.
   */
  private final static Logger log = Logger.getInstance(StatementToModifierIntention.class);

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.statement.to.modifier");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.statement.to.modifier");
  }

  /**
   * Returns single statement if given statement contains only one statement else returns null.
   *
   * @param statement to check
   * @return single statement or null if there is more then one statement.
   */
  @Nullable
  private static RCompoundStatement getSingleStatementBlock(final RConditionalStatement statement) {
    // No conditional above the caret arrives here as null, which makes isAvailable report false.
    if (statement == null) {
      return null;
    }
    if (statement instanceof RIfStatement) {
      RIfStatement ifS = (RIfStatement)statement;
      // Qualifies only with no else, no elsif and exactly one statement, so `if a then b; c end`
      // is rejected because its block holds two statements.
      final RCompoundStatement if_then = ifS.getThenBlock();
      //we support only ifs without else/elsif
      if ((ifS.getElseBlock() == null) && (ifS.getElsifBlocks().size() == 0) && (if_then != null) && (if_then.getStatements().size() == 1)) {
        return if_then;
      }
    }
    if (statement instanceof RUnlessStatement) {
      // Unless has no elsif branches, so only the else block and the statement count are checked.
      RUnlessStatement unlessS = (RUnlessStatement)statement;
      //we support only unless without else
      if ((unlessS.getElseBlock() == null) && (unlessS.getThenBlock().getStatements().size() == 1)) {
        return unlessS.getThenBlock();
      }
    }
    // Conditionals that are neither if nor unless never qualify.
    return null;
  }

  /**
   * Returns a string representation of the modifier for the given statement.
   *
   * @param statement conditional statement
   * @return modifier (if/unless)
   */
  @Nullable
  private static String getModifierKeyword(final RConditionalStatement statement) {
    if (statement == null) {
      return null;
    }

    // The keyword follows the statement's own kind, so the condition text can be reused as is,
    // without negation.
    if (statement instanceof RIfStatement) {
      return "if";
    }
    if (statement instanceof RUnlessStatement) {
      return "unless";
    }
    return null;
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!RubyIntentionUtil.isAvailable(file)) {
      return false;
    }
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());

    // With nested conditionals the innermost one enclosing the caret is the one tested.
    RConditionalStatement statement = PsiTreeUtil.getParentOfType(element, RConditionalStatement.class);
    return getSingleStatementBlock(statement) != null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    RConditionalStatement statement = PsiTreeUtil.getParentOfType(element, RConditionalStatement.class);

    RCompoundStatement statementBlock = getSingleStatementBlock(statement);
    if (statement != null) {
      RCondition condition = statement.getCondition();
      if ((condition != null) && (statementBlock != null)) {
        // Both parts are copied as raw source text, so the statement and the condition keep their
        // original spelling.
        String modifierCode = statementBlock.getStatements().get(0).getText() + " " + getModifierKeyword(statement) + " " + condition.getText();
        RPsiElement element1 = RubyElementFactory.createElementFromText(file, modifierCode);
        if (!(element1 instanceof RModifierStatement)) {
          // The mismatch is only logged; the replacement below still runs with whatever element
          // was parsed.
          log.error("expected modifier statement, text: " + modifierCode + "; type = " + element1);
        }
        statement.replace(element1);
      }
    }
  }

  public boolean startInWriteAction() {
    // true makes the platform run invoke inside a write action, which PSI replacement requires.
    return true;
  }
}

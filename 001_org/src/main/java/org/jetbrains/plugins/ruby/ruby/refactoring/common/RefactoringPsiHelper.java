/*
 * Turns an editor selection into Ruby PSI elements, decides whether the selected expression may be
 * extracted, and performs the PSI edits for the extraction. getSelectedElements trims whitespace,
 * semicolons and comments off both ends of the selection. getSelectedExpression then finds the
 * enclosing Ruby element and vets it with checkCanExtract. For a partial selection inside a binary
 * expression, it parses the selected text on its own and tags the result with the enclosing
 * element and the relative range. replaceExpression reads that tag, so that replacing the detached
 * fragment rewrites the real enclosing expression, and insertElements adds new statements before
 * an anchor statement of the enclosing container.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RCodeFragmentBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public class RefactoringPsiHelper {
  private RefactoringPsiHelper() {
  }

  /**
   * Builds the replacement from text in one of three ways and hands it to replaceExpression, so a
   * selection tag on the old expression is honoured. Inside a string literal but outside any
   * #{...}, text x becomes #{x}. A list of expressions replaced by splat text such as *args is
   * parsed as foo(*args), and the argument list of that wrapper call is the replacement.
   */
  public static PsiElement replaceExpressionWithText(final Project project,
                                                 final PsiElement expression,
                                                 final String newExpressionText) {
    RStringLiteral parentString = PsiTreeUtil.getParentOfType(expression, RStringLiteral.class);
    RExpressionSubstitution parentSubst = PsiTreeUtil.getParentOfType(expression, RExpressionSubstitution.class);

    PsiElement newExpression;

    if (parentString != null && parentSubst == null) {
      newExpression =
        RubyElementFactory.createExpressionSubstitutionFromText(expression, "#{" + newExpressionText + "}");
    }
    else if (expression instanceof RListOfExpressions && newExpressionText.startsWith("*")) {
      RCall dummyCall = (RCall)RubyElementFactory.createExpressionFromText(expression, "foo(" + newExpressionText + ")");
      newExpression = dummyCall.getCallArguments();
    }
    else {
      newExpression = RubyElementFactory.createExpressionFromText(expression, newExpressionText);
    }

    return replaceExpression(project, expression, newExpression);
  }

  /**
   * Returns the nearest enclosing class, module or file, skipping methods. For a superclass name,
   * it returns the parent of the RSuperClass's parent, i.e. the container declaring that
   * superclass. Otherwise it starts from the element itself if it is a container, or else its
   * nearest container ancestor, and climbs while that is an RMethod. It returns null when no
   * container is found.
   */
  @Nullable
  public static RContainer getClassOrModuleOrFile(final PsiElement expression) {
    PsiElement parent = expression.getParent();

    if (parent instanceof RSuperClass) {
      return (RContainer)parent.getParent().getParent();
    }

    RContainer container;
    if (expression instanceof RContainer) {
      container = (RContainer)expression;
    } else {
      container = PsiTreeUtil.getParentOfType(expression, RContainer.class);
    }

    RContainer parentContainer = container;

    while (parentContainer instanceof RMethod) {
      parentContainer = parentContainer.getParentContainer();
    }

    return parentContainer;
  }

  /**
   * When oldExpression carries the SELECTION_BREAKS_AST_NODE tag set by getSelectedExpression,
   * oldExpression is a detached fragment rather than part of the file. In that case the new text
   * is spliced into the tagged element's text at the stored range, and the whole expression is
   * reparsed and replaced. Example: the tag holds "a + b + c" with range 4..9 and the new text is
   * x, so "a + x" replaces the enclosing element. It returns the element produced by replace.
   */
  public static PsiElement replaceExpression(final Project project,
                                            final PsiElement oldExpression,
                                            PsiElement newExpression) {
    Pair<PsiElement,TextRange> expressionInAst = oldExpression.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
    if (expressionInAst != null) {
      String oldExprText = expressionInAst.first.getText();
      TextRange range = expressionInAst.second;
      String textBeforeOldExpression = oldExprText.substring(0, range.getStartOffset());
      String textAfterOldExpression = oldExprText.substring(range.getEndOffset());
      LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(oldExpression);
      RExpression wholeTopLevelExpr = RubyElementFactory.createExpressionFromText(project, textBeforeOldExpression
                                                                                          + newExpression.getText()
                                                                                          + textAfterOldExpression,
                                                                                  languageLevel);
      return expressionInAst.first.replace(wholeTopLevelExpr);
    }
    else {
      return oldExpression.replace(newExpression);
    }
  }

   /**
    * The result is null when nothing is extractable, a String when checkCanExtract rejects the
    * element (it may be empty), or a PsiElement: either an element in the file or a detached,
    * tagged fragment.
    */
   public static @Nullable
  Object getSelectedExpression(final Project project,
                                          PsiFile file,
                                          PsiElement firstElement,
                                          PsiElement lastElement,
                                          boolean forExtractMethod,
                                          String action) {

    PsiElement parent = PsiTreeUtil.findCommonParent(firstElement, lastElement);

    RPsiElement element;
    if (parent instanceof RPsiElement) {
      element = (RPsiElement)parent;
    }
    else {
      element = PsiTreeUtil.getParentOfType(parent, RPsiElement.class);
    }

    // No Ruby element encloses the selection, so there is nothing to extract.
    if (element == null) return null;

    String errorMessage = checkCanExtract(element, forExtractMethod, action);
    if (errorMessage != null) return errorMessage;


    // The selection covers the enclosing element leaf for leaf, so the element itself is used.
    if (firstElement == PsiTreeUtil.getDeepestFirst(element) && lastElement == PsiTreeUtil.getDeepestLast(element)) {
      return element;
    }

    // Partial selections are accepted only inside binary expressions, where an operand run such as
    // "b + c" can stand alone.
    if (element instanceof RBinaryExpression) {
      String selectedText = file.getText()
                                        .substring(firstElement.getTextOffset(), lastElement.getTextOffset() + lastElement.getTextLength());

      LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(firstElement);
      RPsiElement newExpression = RubyElementFactory.createExpressionFromText(project, selectedText, languageLevel);
      if (PsiTreeUtil.hasErrorElements(newExpression)) {
        return null; // incorrect selected subexpression
      }

      String topLevelExprText = element.getText();

      // Offsets are relative to the enclosing element. Example: the element "a + b + c" starts at
      // 100, firstElement "b" is at 104, and lastElement "c" is at 108 with length 1. This gives
      // offset1 4 and offset2 9.
      int offset1 = firstElement.getTextOffset() - element.getTextOffset();
      int offset2 = lastElement.getTextOffset() + lastElement.getTextLength() - element.getTextOffset();
      TextRange oldTextRange = new TextRange(offset1, offset2);
      // the selection is replaced by a dummy identifier to check that the rest still parses
      String textAfterReplaceSubexpr = topLevelExprText.substring(0, offset1) + "RubyMineRulezzz" + topLevelExprText.substring(offset2);
      RExpression wholeTopLevelExpr = RubyElementFactory.createExpressionFromText(project, textAfterReplaceSubexpr, languageLevel);

      if (PsiTreeUtil.hasErrorElements(wholeTopLevelExpr)) {
        return null; // incorrect selected subexpression
      }

      // This tag lets replaceExpression later rewrite the enclosing element instead of the
      // detached fragment.
      newExpression.putUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE, Pair.create(element, oldTextRange));
      return newExpression;
    }
    // Partial selections inside any other kind of expression are rejected.
    return null;
  }


  /**
   * A null result allows extraction. A bundle message rejects with an explanation, and an empty
   * string rejects without one.
   */
  @Nullable
  public static String checkCanExtract(final RPsiElement element, boolean forExtractMethod, String action) {
    if (RCallNavigator.getByCommand(element) != null || RBlockCallNavigator.getByCall(element) != null) {
      return RBundle.message("refactoring.introduce.command.error");  
    }
    // The right-hand part of a reference and heredoc values are rejected silently.
    if (RReferenceNavigator.getReferenceByRightPart(element) != null || element instanceof RHeredocValue) {
      return "";
    }

    // This check precedes the assignment-target check, so for actions ending in "Parameter" an
    // identifier is allowed even when it is the left side of an assignment.
    if (action.endsWith("Parameter") && element instanceof RIdentifier) {
      //a lone identifier like 'a' may still be extracted into a parameter
      return null;
    }
    // The left side of a plain or self-assignment cannot be extracted.
    if (RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null
            || RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null) {
      return "";
    }
    if (!forExtractMethod) return null;

    // The builder is run over the whole enclosing container and collects in elements, out elements
    // and modified fields for the element's text range. In elements block every action except
    // those ending in "Variable" or "Field". Out elements or modified fields block every action.
    final RCodeFragmentBuilder builder = new RCodeFragmentBuilder(element.getTextOffset(), element.getTextOffset() + element.getTextLength());
    element.getParentContainer().accept(builder);
    if (!action.endsWith("Variable") && !action.endsWith("Field") && !builder.getInElements().isEmpty()) {
      return RBundle.message("refactoring.introduce.input.error");
    }
    if (!builder.getOutElements().isEmpty() || !builder.getModifiedFields().isEmpty()) {
      return RBundle.message("refactoring.introduce.state.changed.error");
    }
    return null;
  }

  /**
   * Returns the first and last leaves of the selection, or of the caret's line when nothing is
   * selected. Both are null if either end finds no element.
   */
  public static Pair<PsiElement, PsiElement> getSelectedElements(final Editor editor, final PsiFile file) {
    SelectionModel selectionModel = editor.getSelectionModel();
    PsiElement firstElement = null;
    PsiElement lastElement = null;
    if (selectionModel.hasSelection()) {
      firstElement = file.findElementAt(selectionModel.getSelectionStart());
      // The selection end is exclusive, so the last selected character is at end - 1.
      lastElement = file.findElementAt(selectionModel.getSelectionEnd() - 1);
    } else {
      final CaretModel caretModel = editor.getCaretModel();
      final Document document = editor.getDocument();
      int lineNumber = document.getLineNumber(caretModel.getOffset());
      if (0 <= lineNumber && lineNumber < document.getLineCount()) {
        firstElement = file.findElementAt(document.getLineStartOffset(lineNumber));
        lastElement = file.findElementAt(document.getLineEndOffset(lineNumber) - 1);
      }
    }
    if (firstElement == null || lastElement == null) return Pair.create(null, null);
    // Skips forward over extended whitespace through next siblings, descending into a Ruby element
    // to its first leaf. If the siblings run out, the result is null.
    while (firstElement != null && isExtendedWhitespace(firstElement)) {
      firstElement = firstElement.getNextSibling();
      if (firstElement instanceof RPsiElement) {
        firstElement = PsiTreeUtil.getDeepestFirst(firstElement);
      }
    }
    // This mirrors the forward trim: it walks backwards from the end and descends to the last
    // leaf.
    while (lastElement != null && isExtendedWhitespace(lastElement)) {
      lastElement = lastElement.getPrevSibling();
      if (lastElement instanceof RPsiElement) {
        lastElement = PsiTreeUtil.getDeepestLast(lastElement);
      }
    }
    return Pair.create(firstElement, lastElement);
  }

  /**
   * Returns the inserted copies in the same order as newElements. Every element is added before
   * the same anchor, so A then B yields A, B, anchor.
   */
  public static List<PsiElement> insertElements(@NotNull PsiElement place, @NotNull List<? extends PsiElement> newElements) {
    List<PsiElement> methods = new ArrayList<PsiElement>();
    // New elements go before the first statement of the enclosing container that comes after
    // place or lies in it. With no such statement the anchor stays null, and addBefore appends at
    // the end.
    final RContainer container = PsiTreeUtil.getParentOfType(place, RContainer.class);
    // place must lie inside some RContainer.
    assert container != null;
    PsiElement anchor = null;
    List<RPsiElement> elements = container.getCompoundStatement().getStatements();
    for (RPsiElement element : elements) {
      if (RubyPsiUtil.getInstance().isBefore(place, element) || PsiTreeUtil.isAncestor(place, element, true)) {
        anchor = element;
        break;
      }
    }

    PsiElement _parent = container.getCompoundStatement();
    PsiElement _anchor = anchor;

    //if anchor has got doc comments we have to add an element before them
    if (anchor != null) {
      // When comments are attached to the anchor, new elements go before the first of them. Their
      // parent is used as the insertion parent because it need not be the compound statement.
      List rComments = RubyCommentsUtil.getPsiComments(anchor);
      if (rComments.size() > 0) {
        _anchor = (PsiElement)rComments.get(0);
        _parent = _anchor.getParent();
      }
    }

    for (PsiElement newElement : newElements) {
      methods.add(_parent.addBefore(newElement, _anchor));
    }
    return methods;
  }

  /**
   * Treats whitespace, a lone newline token, a ";" token and any comment as padding to trim off
   * the selection ends.
   */
  static boolean isExtendedWhitespace(PsiElement e) {
    if (e instanceof PsiWhiteSpace || "\n".equals(e.getText())) return true;
    if (";".equals(e.getText())) return true;
    //we treat comments as whitespaces
    return e instanceof PsiComment;
  }
}

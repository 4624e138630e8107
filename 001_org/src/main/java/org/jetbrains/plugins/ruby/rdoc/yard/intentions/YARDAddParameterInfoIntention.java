/*
 * Adds YARD "@param [Object] name" comment lines above a Ruby method, then lets the user edit each
 * "Object" type in a live template. isAvailable and invoke follow the same path: find the
 * enclosing RMethod at the caret, collect the names already covered by param tags, and pick either
 * the single parameter under the caret or every undocumented argument. addParameterDescription
 * inserts the comment lines into the PSI, reformats, then swaps the inserted text for an
 * equivalent template. Whole-method mode needs at least one undocumented argument, which
 * isAvailable checks before invoke runs.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.intentions;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class YARDAddParameterInfoIntention extends BaseIntentionAction {
  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.yard.add.param.name");
  }

  @Override
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.yard.add.param.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Caret position decides the mode: on a parameter identifier only that parameter is checked,
    // otherwise all of the method's arguments are.
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);
    if (!file.isWritable() || method == null) {
      return false;
    }
    // Names from existing param tags; an argument whose name is here counts as documented.
    final HashSet<String> documentedParams = new HashSet<String>();

    for (YARDTag yardTag : method.getYARDTags()) {
      if (yardTag instanceof YARDParamTag) {
        documentedParams.add(((YARDParamTag) yardTag).getName());
      }
    }

    // Single parameter
    final RIdentifier identifier = PsiTreeUtil.getParentOfType(element, RIdentifier.class);
    // On a parameter the decision rests on that one name alone, even if other arguments are
    // undocumented.
    if (identifier != null && identifier.isParameter()) {
      return !documentedParams.contains(identifier.getName());
    }

    // All parameters
    boolean canBeApplied = false;
    for (ArgumentInfo arg : method.getArgumentInfos()) {
      if (!documentedParams.contains(arg.getName())) {
        canBeApplied = true;
        break;
      }
    }
    final RArgumentList args = method.getArgumentList();
    // Whole-method mode also needs an argument list, and the caret must not be past its end, so a
    // caret deep in the method body offers nothing.
    return canBeApplied && args != null && args.getTextRange().getEndOffset() >= editor.getCaretModel().getOffset();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // PSI must match the document before the caret element is looked up and new comments are
    // added.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());

    RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);
    // Relies on isAvailable having found a method at this same caret offset.
    assert method != null : "Method cannot be null here";

    // Single parameter
    final RIdentifier identifier = PsiTreeUtil.getParentOfType(element, RIdentifier.class);
    if (identifier != null && identifier.isParameter()) {
      addParameterDescription(project, method, Collections.singletonList(identifier.getName()), editor);
      return;
    }

    // All parameters
    final HashSet<String> documentedParams = new HashSet<String>();

    for (YARDTag yardTag : method.getYARDTags()) {
      if (yardTag instanceof YARDParamTag) {
        documentedParams.add(((YARDParamTag) yardTag).getName());
      }
    }

    final List<String> notDocumentedParams = new ArrayList<String>();

    for (ArgumentInfo arg : method.getArgumentInfos()) {
      if (!documentedParams.contains(arg.getName())) {
        notDocumentedParams.add(arg.getName());
      }
    }

    // isAvailable returned true only if some argument was undocumented, so this list should hold
    // at least one name.
    assert !notDocumentedParams.isEmpty() : "Non empty list of parameters is expected";
    addParameterDescription(project, method, notDocumentedParams, editor);
  }

  private static void addParameterDescription(final Project project, RMethod method,
                                              List<String> params, @NotNull final Editor editor) {
    PsiElement returnElement = method;
    final PsiElement parent = method.getParent();

    // Walks backwards and inserts each line before the previous one, so the lines end up in params
    // order; for [a, b], "b" goes above the method, then "a" above "b".
    for (int i = params.size() - 1; i >= 0; i--) {
      final PsiFile returnFile = RubyElementFactory
              .createRubyFile(project, "# @param [Object] " + params.get(i));
      final PsiElement tag = returnFile.getFirstChild();
      returnElement = parent.addBefore(tag, returnElement);
    }

    // IMPORTANT: new elements must be reformated before processing ranges
    method = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(method);

    final List<PsiComment> comments = RubyCommentsUtil.getPsiComments(method);
    // The new lines sit directly above the method, so they are taken to be its last params.size()
    // comments.
    final List<PsiComment> paramComments = comments.subList(comments.size() - params.size(), comments.size());
    final Template template = TemplateManager.getInstance(project).createTemplate("", "");
    final int startOffset = paramComments.get(0).getTextRange().getStartOffset();
    final int endOffset = paramComments.get(paramComments.size() - 1).getTextRange().getEndOffset();
    final String text = editor.getDocument().getText(new TextRange(startOffset, endOffset));
    int lastSegmentOffset = 0;

    for (int i = 0; i < params.size(); i++) {
      final PsiComment comment = paramComments.get(i);
      // Points at the "O" after the bracket; for "# @param [Object] a", indexOf gives 10, so this
      // is 11.
      final int declarationOffset = comment.getText().indexOf("[Object]") + 1;
      // Converts that position to an offset inside text, which starts at the first new comment.
      final int currSegmentOffset = comment.getTextRange().getStartOffset() - startOffset + declarationOffset;

      template.addTextSegment(text.substring(lastSegmentOffset, currSegmentOffset));
      template.addVariable(new ConstantNode("Object"), true);
      // Skips the six characters of "Object", so the next plain segment resumes at the closing
      // bracket.
      lastSegmentOffset = currSegmentOffset + 6;
    }

    // Adds the text after the last type, including the final parameter name.
    template.addTextSegment(text.substring(lastSegmentOffset));
    template.setToIndent(false);

    ApplicationManager.getApplication().runWriteAction(
            new Runnable() {
              public void run() {
                // The template re-inserts the whole comment block at startOffset; this marker
                // follows the original block as it shifts so it can be removed afterwards.
                final RangeMarker guard = editor.getDocument().createRangeMarker(startOffset, endOffset);
                editor.getCaretModel().moveToOffset(startOffset);

                TemplateManager.getInstance(project).startTemplate(editor, template);

                if (guard.isValid()) {
                  editor.getDocument().deleteString(guard.getStartOffset(), guard.getEndOffset());
                }
              }
            }
    );
  }

}

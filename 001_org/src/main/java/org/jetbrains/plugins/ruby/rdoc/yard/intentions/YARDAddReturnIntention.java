/*
 * Adds a YARD "@return [Object]" comment line above a Ruby method and, outside unit tests, opens a
 * template for editing the "Object" type. The action is offered only when the caret is on the
 * method's first line and no return tag is present yet.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.intentions;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class YARDAddReturnIntention extends BaseIntentionAction {
  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.yard.add.return.name");
  }

  @Override
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.yard.add.return.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    final int offset = editor.getCaretModel().getOffset();
    final PsiElement element = file.findElementAt(offset);
    // Without an enclosing method there is nowhere to attach the tag.
    RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);
    if (method == null) {
      return false;
    }

    // Intention can be applied if caret position is on same line as method def
    final Document document = editor.getDocument();
    // Compares the caret line with the line of the method's text offset, so a caret further inside
    // the method body does not offer the action.
    if (document.getLineNumber(offset) != document.getLineNumber(method.getTextOffset())) {
      return false;
    }

    // Any existing return tag means the method already has one, so a second is not offered.
    for (YARDTag yardTag : method.getYARDTags()) {
      if (yardTag instanceof YARDReturnTag) {
        return false;
      }
    }

    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final int offset = editor.getCaretModel().getOffset();
    final RMethod method = PsiTreeUtil.getParentOfType(file.findElementAt(offset), RMethod.class);
    // The method is looked up again here and nothing happens when it is missing.
    if (method != null) {
      final String yardTag = "# @return [Object]";
      final PsiFile returnFile = RubyElementFactory.createRubyFile(project, yardTag);
      final PsiElement returnElement = method.getParent()
              .addBefore(returnFile.getFirstChild(), method);
      // Reformats the inserted comment and returns the element that is valid afterwards, since
      // later ranges are measured inside it.
      final PsiElement element = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(returnElement);

      // In unit test mode the comment is inserted without the interactive template.
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        final TemplateBuilder builder = TemplateBuilderFactory.getInstance().createTemplateBuilder(element);
        // Offsets are relative to the comment element: "# @return " is 10 characters and "[" is at
        // 10, so 11 to 17 covers "Object".
        final TextRange objectRange = new TextRange(11, 11 + "Object".length());
        builder.replaceRange(objectRange, "Object");
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          @Override
          public void run() {
            // Starts the template on the new comment inside a write action so its edits to the
            // document are allowed.
            builder.run();
          }
        });
      }
    }
  }
}

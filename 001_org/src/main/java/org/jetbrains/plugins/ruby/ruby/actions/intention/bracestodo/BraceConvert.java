/*
 * Shared logic for intentions that convert a Ruby code block between brace and do/end form, with
 * the subclass supplying the new text through buildBlockText. available and replaceBlock locate
 * the block the same way: first an enclosing block of the requested class, and failing that the
 * block attached to an enclosing block call when it is of that class. replaceBlock then replaces
 * the block with a freshly parsed one at the language level of its lambda or call.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.actions.intention.RubyIntentionUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class BraceConvert {

  protected void replaceBlock(@NotNull final Project project, final Editor editor, final PsiFile file,
                              final Class<? extends RCodeBlock> blockClass) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RCodeBlock block = PsiTreeUtil.getParentOfType(element, blockClass);

    RCodeBlock psiElement = null;

    // The caret is outside the block itself, e.g. on the method name of "foo { ... }", so the
    // block is reached through the enclosing block call.
    if (block == null) {
      final RBlockCall blockCall = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RBlockCall.class);
      if (blockCall != null && blockClass.isInstance(blockCall.getBlock())) {
        psiElement = blockCall.getBlock();
      }
    } else {
      psiElement = block;
    }

    if (psiElement != null) {
      final String blockElementText = buildBlockText(psiElement);
      PsiElement parent = psiElement.getParent();
      if (parent instanceof RLambda) {
        psiElement.replace(RubyElementFactory.createCodeBlockFromText(project, blockElementText, ((RLambda)parent).getLanguageLevel()));
        return;
      }
      // Any parent other than a lambda is taken to be a block call; the cast fails for anything
      // else.
      final RBlockCall blockCall = (RBlockCall)parent;
      final RPossibleCall call = blockCall.getCall();
      final LanguageLevel level = call.getLanguageLevel();
      // When a do block is converted on a call, the arguments are first parenthesised, turning
      // "foo a do ... end" into "foo(a)", because in Ruby a brace block binds to the nearest call
      // and would otherwise attach to a.
      if (blockClass == RDoCodeBlock.class && call instanceof RCall) {
        final RCall rCall = (RCall)RubyElementFactory.createExpressionFromText(project, ((RCall)call).getPsiCommand().getText() + "(" + ((RCall)call).getCallArguments().getText()+")", level);
        call.replace(rCall);
      }
      psiElement.replace(RubyElementFactory.createCodeBlockFromText(project, blockElementText, level));
    }
  }

  protected static boolean available(final Editor editor, final PsiFile file, final Class<? extends RCodeBlock> blockClass) {
    if (!RubyIntentionUtil.isAvailable(file)) return false;
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    PsiElement realBlock = PsiTreeUtil.getParentOfType(element, blockClass);
    if (realBlock == null) {
      final RBlockCall parentOfType = PsiTreeUtil.getParentOfType(element, RBlockCall.class);
      if (parentOfType != null && blockClass.isInstance(parentOfType.getBlock())) realBlock = parentOfType.getBlock();
    }

    if (element == null || realBlock == null) {
      return false;
    }
    // The caret must be on the line where the block starts, so the intention is not offered from
    // deep inside a multi-line body.
    if(!(editor.getDocument().getLineNumber(realBlock.getTextOffset()) == editor.getDocument().getLineNumber(element.getTextOffset()))) {
      return false;
    }
    if (!canConvert(realBlock)) {
      return false;
    }
    // Files whose view provider reports more than one language are excluded.
    final Set<Language> languages = file.getViewProvider().getLanguages();
    if (languages.size() != 1) {
      return false;
    }

    return true;
  }

  protected abstract String buildBlockText(@NotNull RCodeBlock block);

  protected static boolean canConvert(final PsiElement block) {
    return block instanceof RBraceCodeBlock || block instanceof RDoCodeBlock;
  }

}

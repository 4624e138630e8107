package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

/**
 * Surrounds the selected statements with a construct written as text: the prefix, the statements'
 * text, the suffix. The construct replaces them, and the part of it to edit next (a condition
 * placeholder, or all of it) is selected.
 */
public abstract class RubySurrounderBase implements Surrounder {
  @Override
  public boolean isApplicable(@NotNull PsiElement[] elements) {
    return true;
  }

  @Override
  @Nullable
  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement[] elements)
    throws IncorrectOperationException {
    final PsiElement first = elements[0];
    final PsiElement last = elements[elements.length - 1];
    final String selected = first.getContainingFile().getText()
      .substring(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset());
    final RPsiElement construct = RubyElementFactory.createElementFromText(first, getSurroundPrefix() + selected + getSurroundSuffix());

    if (elements.length > 1) {
      first.getParent().deleteChildRange(first.getNextSibling(), last);
    }
    final PsiElement inserted = first.replace(construct);
    return getTextRange((RPsiElement)inserted);
  }

  /**
   * @param element the construct that now stands for the selection
   * @return the range to select in it, null for none
   */
  @Nullable
  protected abstract TextRange getTextRange(@NotNull RPsiElement element);

  /**
   * @return the text before the selected code
   */
  protected abstract String getSurroundPrefix();

  /**
   * @return the text after the selected code: a line end and end
   */
  protected String getSurroundSuffix() {
    return "\nend";
  }
}

package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.actions.intention.RubyIntentionUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Shared logic for intentions that rewrite the pairs of the hash at the caret ("key => value").
 * Subclasses give the text of a one-pair hash holding the new form of a pair.
 */
public abstract class HashRocketConvert {

  /**
   * @return the text of a hash literal whose only pair is the new form of the pair
   */
  public abstract String buildText(@NotNull RAssoc assoc);

  /**
   * Offered in a hash of Ruby 1.9 or later code that has a pair with a key of the class, a key
   * text and a value.
   */
  protected boolean availableList(final Editor editor, final PsiFile file, final Class<? extends RPsiElement> keyClass) {
    if (!RubyIntentionUtil.isAvailable(file)) return false;
    final RAssocList list = findList(editor, file);
    return list != null && !getPairs(list, keyClass).isEmpty();
  }

  /**
   * Every such pair of the hash at the caret is replaced by the pair of the hash buildText gives.
   */
  protected void replaceElementsInList(@NotNull final Project project, final Editor editor, final PsiFile file,
                                       final Class<? extends RPsiElement> keyClass) {
    final RAssocList list = findList(editor, file);
    if (list == null) return;
    final LanguageLevel level = list.getLanguageLevel();
    for (RAssoc assoc : getPairs(list, keyClass)) {
      final List<RPsiElement> elements = RubyElementFactory.getNotEmptyTopLevelElements(project, buildText(assoc), level);
      // A text that does not parse as a hash leaves the pair as it is.
      if (elements.isEmpty() || !(elements.get(0) instanceof RAssocList)) continue;
      final List<RPsiElement> pairs = ((RAssocList)elements.get(0)).getElements();
      if (!pairs.isEmpty() && pairs.get(0) instanceof RAssoc) {
        assoc.replace(pairs.get(0));
      }
    }
  }

  @Nullable
  private static RAssocList findList(final Editor editor, final PsiFile file) {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RAssocList list = PsiTreeUtil.getParentOfType(element, RAssocList.class);
    // Ruby 1.8 has no "key: value" pairs.
    return list == null || list.getLanguageLevel() == LanguageLevel.RUBY18 ? null : list;
  }

  @NotNull
  private static List<RAssoc> getPairs(@NotNull final RAssocList list, final Class<? extends RPsiElement> keyClass) {
    final List<RAssoc> result = new ArrayList<RAssoc>();
    for (RPsiElement element : list.getElements()) {
      if (element instanceof RAssoc) {
        final RAssoc assoc = (RAssoc)element;
        if (keyClass.isInstance(assoc.getKey()) && assoc.getKeyText() != null && assoc.getValue() != null) {
          result.add(assoc);
        }
      }
    }
    return result;
  }
}

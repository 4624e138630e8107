package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Types of the items of collections.
 */
public class RubyCollectionTypeProvider {
  private RubyCollectionTypeProvider() {
  }

  /**
   * The type of receiver[index]: an item of a collection whose item type is known, else what the
   * receiver's method [] gives.
   */
  @NotNull
  public static RType getArrayIndexingType(@NotNull final RArrayIndexing indexing) {
    // the receiver is what stands before the brackets
    final PsiElement receiver = indexing.getFirstChild();
    final RType receiverType = receiver instanceof RExpression ? ((RExpression) receiver).getType() : null;
    if (receiverType instanceof RCollectionType) {
      return ((RCollectionType) receiverType).getItemType();
    }
    return TypeInferenceHelper.inferCallType(indexing, indexing.getIndexes());
  }
}

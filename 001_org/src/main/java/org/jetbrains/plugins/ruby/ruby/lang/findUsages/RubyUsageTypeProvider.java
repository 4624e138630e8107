package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * The kinds of usages in Ruby code: an element a reference matched only by its text is a text
 * occurrence; one that is assigned (or declared as a parameter) is a write; other Ruby elements are
 * reads.
 */
public class RubyUsageTypeProvider implements UsageTypeProvider {
  /**
   * Put on a referring element when its reference matched the target by text alone.
   */
  public static final Key<Boolean> TEXT_OCCURRENCE_KEY = Key.create("ruby.usage.text.occurrence");

  @NonNls public static final UsageType TEXT_OCCURRENCE = new UsageType("Text occurrence");

  @Nullable
  public UsageType getUsageType(final PsiElement element) {
    if (Boolean.TRUE.equals(element.getUserData(TEXT_OCCURRENCE_KEY))) {
      return TEXT_OCCURRENCE;
    }
    if (!(element instanceof RPsiElement)) {
      return null;
    }
    return RubyPsiUtil.getInstance().isDeclaration(element) ? UsageType.WRITE : UsageType.READ;
  }
}

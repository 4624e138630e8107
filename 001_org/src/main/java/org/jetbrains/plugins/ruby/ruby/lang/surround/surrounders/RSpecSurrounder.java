/*
 * Offers an RSpec "describe ... do ... end" wrapper, only in files whose names RSpecUtil accepts
 * as RSpec tests.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecSurrounder extends RubySurrounderBase {
  /**
   * Returns the range of the first argument of a do-block call, for example the word section in
   * "describe section do". Any other element, or a call with no arguments, yields null.
   */
  public TextRange getTextRange(RPsiElement el) {
    if (el instanceof RDoBlockCall) {
      RPossibleCall call = ((RDoBlockCall)el).getCall();
      if (call instanceof RCall) {
        List args = ((RCall)call).getArguments();
        if (!args.isEmpty()) {
          return ((RPsiElement)args.get(0)).getTextRange();
        }
      }
    }
    return null;
  }

  public String getSurroundPrefix() {
    return "describe section do\n";
  }

  public String getSurroundSuffix() {
    return "\nend";
  }

  public String getTemplateDescription() {
    return "describe...";
  }

  public boolean isApplicable(@NotNull PsiElement[] elements) {
    // An empty selection is never applicable. Otherwise only the first element's file name is
    // checked.
    if (elements.length > 0) {
      return RSpecUtil.isFileWithRSpecTestFileName(elements[0].getContainingFile().getVirtualFile());
    }
    return false;
  }
}

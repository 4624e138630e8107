/*
 * Registers the wrong-hash check: a display name resolved from the message bundle, a fixed short
 * name, and a fresh RubyWrongHashVisitor for each buildVisitor call.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.errorhash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports hashes that mix key => value pairs with bare elements, through {@link RubyWrongHashVisitor}.
 */
public class RubyWrongHashInspection extends RubyInspection {

  public static final String SHORT_NAME = "RubyWrongHashInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.wrong.hash");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    // The holder passed in receives every problem the visitor finds; isOnTheFly is ignored, so
    // editor and batch runs check the same way.
    return new RubyWrongHashVisitor(holder);
  }
}

package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A type that is worked out only when asked for, as the type named in a documentation comment.
 * Its text (toString) is what is kept in stubs and read back.
 */
public interface RTypeComputable {
  /**
   * The type as seen from the element, the empty type when it cannot be found.
   */
  @NotNull
  RType getType(@NotNull Project project, @Nullable PsiElement element);
}

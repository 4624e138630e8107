package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyImplicitClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Declarations of a class or module found across the project by its fully qualified name.
 */
public class RubyFQNUtil {
  private RubyFQNUtil() {
  }

  /**
   * @param container     a class or module
   * @param includeSelf   whether the container itself is in the result
   * @param invocationPoint where the lookup starts (unused by the index search)
   * @return every class or module of the project with the container's kind and fully qualified name
   * (its reopenings), in index order; empty while indexing is in progress
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> Collection<T> getFQNBasedPartialDeclarations(@NotNull final RContainer container,
                                                                                  final boolean includeSelf,
                                                                                  @Nullable final PsiElement invocationPoint) {
    final Project project = container.getProject();
    final List<String> fqn = RContainerPresentationUtil.getContainerPath(container);
    if (fqn.isEmpty() || DumbService.getInstance(project).isDumb()) {
      return Collections.emptyList();
    }
    final List<T> result = new ArrayList<T>();
    final String name = fqn.get(fqn.size() - 1);
    for (RContainer candidate : RubyClassModuleNameIndex.find(project, name, GlobalSearchScope.allScope(project))) {
      if (!includeSelf && candidate == container) {
        continue;
      }
      if (candidate.getSymbolType() == container.getSymbolType() &&
          fqn.equals(RContainerPresentationUtil.getContainerPath(candidate))) {
        result.add((T)candidate);
      }
    }
    return result;
  }

  /**
   * @return the classes and modules whose qualified definition declares the container without a
   * definition of its own (for module A, those of "class A::B"); empty while indexing is in progress
   */
  @NotNull
  public static Collection<RContainer> getFQNBasedImplicitDeclarations(@NotNull final RContainer container,
                                                                       @Nullable final PsiElement invocationPoint) {
    final Project project = container.getProject();
    final List<String> fqn = RContainerPresentationUtil.getContainerPath(container);
    if (fqn.isEmpty() || DumbService.getInstance(project).isDumb()) {
      return Collections.emptyList();
    }
    return new ArrayList<RContainer>(RubyImplicitClassModuleNameIndex.find(project, RNameUtilCore.getFullQualifiedNameByPath(fqn),
                                                                           GlobalSearchScope.allScope(project)));
  }
}

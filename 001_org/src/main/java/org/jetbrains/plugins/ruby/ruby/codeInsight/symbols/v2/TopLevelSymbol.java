package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ChildrenImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

/**
 * The symbol of a file (type FILE): the root above the classes, modules and methods defined at its
 * top level, which are its children.
 */
public class TopLevelSymbol extends PsiElementSymbol<RTopLevelContainer> {
  private Children children;

  public TopLevelSymbol(@NotNull final RTopLevelContainer container) {
    super(container, container.getName(), Type.FILE, null);
  }

  public TopLevelSymbol(@NotNull final Project project, @NotNull final RFile file) {
    this(file);
  }

  /**
   * Walks the definitions written at the file's top level.
   */
  protected boolean processChildrenInner(final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
    return SymbolContainerUtil.processOwnChildren(getPsiElement(), processor, this, invocationPoint);
  }

  @NotNull
  @Override
  public Children getChildren() {
    if (children == null) {
      children = new ChildrenImpl() {
        @Override
        public boolean processChildren(@NotNull final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
          return TopLevelSymbol.this.processChildrenInner(processor, invocationPoint);
        }
      };
    }
    return children;
  }
}

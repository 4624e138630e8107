package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ChildrenImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyTopLevelIndex;

/**
 * The symbol of a file (type FILE): the root above the classes, modules and methods defined at its
 * top level (and at the top level of the project's other files), which are its children.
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
   * Walks the definitions written at the file's top level, then those at the top level of the
   * project's other files (as the top-level index holds them under their names), which are seen
   * from every file.
   */
  protected boolean processChildrenInner(final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
    final RTopLevelContainer container = getPsiElement();
    if (!SymbolContainerUtil.processOwnChildren(container, processor, this, invocationPoint)) return false;
    final Project project = getProject();
    if (DumbService.getInstance(project).isDumb()) return true;
    final String name = processor.getName();
    final Collection<String> names = name != null ? Collections.singletonList(name)
                                                  : StubIndex.getInstance().getAllKeys(RubyTopLevelIndex.KEY, project);
    for (String each : names) {
      for (RPsiElement element : RubyTopLevelIndex.find(project, each, GlobalSearchScope.allScope(project))) {
        final PsiFile file = element.getContainingFile();
        if (!(file instanceof RFile) || file == container.getContainingFile()) continue;
        final SymbolContainerVisitor visitor = new SymbolContainerVisitor(processor, new TopLevelSymbol((RFile)file), invocationPoint);
        visitor.reset();
        element.accept(visitor);
        if (!visitor.getResult()) return false;
      }
    }
    return true;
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

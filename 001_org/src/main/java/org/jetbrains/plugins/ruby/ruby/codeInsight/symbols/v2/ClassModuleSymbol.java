/*
 * Represents a Ruby class or module as a symbol and enumerates its members by walking every place
 * the container is defined. getChildren hands out a lazily built Children whose processChildren
 * delegates to processChildrenInner. That method visits explicit partial declarations, then
 * implicit ones, then class_eval blocks found through the index, and finally dynamic symbols from
 * registered RubySymbolProvider extensions. getIncludeSymbols and getExtendSymbols reuse the same
 * walk with an adapter that only looks at include or extend calls. Identity is decided by symbol
 * type and the container path, which is cached after first use.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ChildrenImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassEvalIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class ClassModuleSymbol extends PsiElementSymbol<RContainer> implements ScopeSymbol {

  /**
   * Cached container path, filled on the first getFQN call and reused afterwards.
   */
  private List<String> fqn;
  protected final RContainer myContainer;
  private Children children;

  public ClassModuleSymbol(RContainer psiElement, @Nullable Symbol parent) {
    super(psiElement, psiElement.getName(), psiElement.getSymbolType(), parent);
    myContainer = psiElement;
  }

  @Override
  @NotNull
  public Collection<PsiElement> getAllDeclarations(PsiElement invocationPoint) {
    // Returns every partial declaration the FQN utility finds, falling back to the single PSI
    // element when there is none, so the result is never empty.
    final Collection<RContainer> aliases = RubyFQNUtil.getFQNBasedPartialDeclarations(myContainer, true, invocationPoint);
    if (!aliases.isEmpty()) return new ArrayList<PsiElement>(aliases);
    return Collections.singletonList(getPsiElement());
  }

  @NotNull
  private Collection<RContainer> collectImplicitDeclarations(@Nullable PsiElement invocationPoint) {
    // Implicit declarations are copied into a new list; an empty lookup yields an immutable empty
    // list.
    final Collection<RContainer> aliases = RubyFQNUtil.getFQNBasedImplicitDeclarations(myContainer, invocationPoint);
    if (!aliases.isEmpty()) return new ArrayList<RContainer>(aliases);
    return Collections.emptyList();
  }

  /**
   * Returns false as soon as any stage's processor asks to stop, and true after all stages finish;
   * a null container yields true with nothing visited.
   */
  public boolean processChildrenInner(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    if (myContainer == null) return true;

    for (PsiElement declaration : getAllDeclarations(invocationPoint)) {
      if (!SymbolContainerUtil.processOwnChildren(declaration, processor, this, invocationPoint)) {
        return false;
      }
    }

    // One visitor is shared across the implicit declarations and reset before each one, so its
    // result reflects only the current container.
    final SymbolContainerVisitor visitor = new SymbolContainerVisitor(processor, this, invocationPoint);
    for (RContainer container : collectImplicitDeclarations(invocationPoint)) {
      visitor.reset();
      container.accept(visitor);
      if (!visitor.getResult()) return false;
    }

    // processClassEvalCalls returns true on a stop, the reverse of the other stages, hence no
    // negation here.
    if (processClassEvalCalls(processor, invocationPoint)) return false;

    // Dynamic providers are skipped when the query comes from the container itself.
    if (myContainer != invocationPoint) {
      // The path is joined into one qualified name that is passed to every provider.
      final String fullQualifiedName = RNameUtilCore.getFullQualifiedNameByPath(getFQN());
      for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        if (!provider.processDynamicSymbols(this, myContainer, fullQualifiedName, (Processor)processor)) {
          return false;
        }
      }
    }

    return true;
  }

  // Returns true when the processor stopped while walking class_eval blocks of this class or module
  private boolean processClassEvalCalls(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    final Project project = getProject();
    // While the IDE is indexing, the index cannot be queried, so class_eval blocks are skipped and
    // the walk continues.
    if (DumbService.getInstance(project).isDumb()) {
      return false;
    }
    final String classOrModuleName = getName();
    for (RBlockCall call : RubyClassEvalIndex.find(project, classOrModuleName, GlobalSearchScope.allScope(project))) {
      // class_eval calls outside any class or module are ignored.
      final RContainer container = RubyPsiUtil.getInstance().getContainingRClassOrModule(call);
      if (container == null) continue;
      final String fqn = classOrModuleName;
      // A call counts only if its enclosing container path plus the searched name equals this
      // container's path. For example, a call found for name B inside module A gives [A, B], which
      // matches only the symbol whose path is [A, B].
      final List<String> containerPath = new ArrayList<String>(RContainerPresentationUtil.getContainerPath(container));
      containerPath.add(fqn);
      if (!containerPath.equals(RContainerPresentationUtil.getContainerPath(myContainer))) {
        continue;
      }
      if (!SymbolContainerUtil.processOwnChildren(call, processor, this, invocationPoint)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  @Override
  public Children getChildren() {
    if (children == null) {
      // Built once and cached, but each processChildren call re-runs the full walk instead of
      // reusing earlier results.
      children = new ChildrenImpl() {
        @Override
        public boolean processChildren(SymbolPsiProcessor consumer, PsiElement invocationPoint) {
          return ClassModuleSymbol.this.processChildrenInner(consumer, invocationPoint);
        }
      };
    }
    return children;
  }

  /**
   * Only an RClass container resolves a superclass, and the result depends on the invocation
   * point; any other container returns null.
   */
  @Nullable
  public Symbol getSuperClassSymbol(@Nullable PsiElement invocationPoint) {
    //noinspection ConstantConditions
    return myContainer instanceof RClass ? ((RClass)myContainer).resolveSuperClassSymbol(invocationPoint) : null;
  }

  @Override
  public boolean isInnerReferenceToMe(@NotNull List<String> reference) {
    // Matches only when the reference path equals the container's full path element by element.
    return reference.equals(myContainer.getFullPath());
  }

  @Override
  @NotNull
  public List<String> getFQN() {
    if (fqn == null) {
      fqn = RContainerPresentationUtil.getContainerPath(myContainer);
    }
    return fqn;
  }

  public List<Symbol> getIncludeSymbols(@Nullable final PsiElement invocationPoint) {
    final List<Symbol> result = new ArrayList<Symbol>();
    // Runs the complete child walk but keeps only include calls. Each non-ignored argument is
    // resolved as a module relative to the reporting symbol, unresolved names are dropped, and
    // returning true keeps the walk going to the end.
    processChildrenInner(new SymbolPsiProcessorAdapter() {
      @Override
      public boolean processIncludeOrExtend(Symbol symbol, RCall call) {
        if (RubyCallTypes.isIncludeCall(call)) {
          for (RQualifiedName qName : call.getCallArgumentsAsNames()) {
            if (RubyCallTypes.isIgnoredIncludeExtendArgument(call, qName)) {
              continue;
            }
            final Symbol includedSymbol = SymbolUtil.findSymbol(symbol, qName.getPath(), Type.MODULE.asSet(), invocationPoint);
            if (includedSymbol != null) {
              result.add(includedSymbol);
            }
          }
        }
        return true;
      }
    }, invocationPoint);
    return result;
  }

  public List<Symbol> getExtendSymbols(final PsiElement invocationPoint) {
    final List<Symbol> result = new ArrayList<Symbol>();
    // Same walk as getIncludeSymbols, filtered to extend calls.
    processChildrenInner(new SymbolPsiProcessorAdapter() {
      @Override
      public boolean processIncludeOrExtend(Symbol symbol, RCall call) {
        if (RubyCallTypes.isExtendCall(call)) {
          for (RQualifiedName qName : call.getCallArgumentsAsNames()) {
            if (RubyCallTypes.isIgnoredIncludeExtendArgument(call, qName)) {
              continue;
            }
            final Symbol extendedSymbol = SymbolUtil.findSymbol(symbol, qName.getPath(), Type.MODULE.asSet(), invocationPoint);
            if (extendedSymbol != null) {
              result.add(extendedSymbol);
            }
          }
        }
        return true;
      }
    }, invocationPoint);
    return result;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Unlike a getClass check, instanceof lets a subclass instance equal a plain ClassModuleSymbol
    // with the same type and path. The PSI element is not compared, so symbols built from
    // different declarations with one path are equal.
    if (!(o instanceof ClassModuleSymbol)) return false;

    ClassModuleSymbol symbol = (ClassModuleSymbol)o;

    if (getType() != symbol.getType()) return false;
    if (!getFQN().equals(symbol.getFQN())) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same two values as equals, so equal symbols hash alike.
    int result = getType().hashCode();
    result = 31 * result + getFQN().hashCode();
    return result;
  }
}

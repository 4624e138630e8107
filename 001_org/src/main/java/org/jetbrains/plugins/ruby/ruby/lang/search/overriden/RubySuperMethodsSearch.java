/*
 * Walks up from a method's own class. At each step it checks the current class's members, except
 * for the method's own class, and then the modules that class includes, in the order
 * getIncludeSymbols gives. It stops at the first holder with a declaration of the same name and
 * symbol type. Otherwise the next step resolves the current class's superclass; a module or an
 * unresolved superclass ends the walk. The result is computed eagerly and wrapped in a
 * CollectionQuery.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriden;

import com.intellij.psi.PsiElement;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Finds the methods a method overrides: the declarations of the same name and kind (instance or
 * class method) in the nearest superclass or included module up the chain that has one.
 */
public class RubySuperMethodsSearch {
  private RubySuperMethodsSearch() {
  }

  @NotNull
  public static Query<RMethod> search(@NotNull final RMethod method) {
    return new CollectionQuery<RMethod>(findSuperMethods(method));
  }

  @NotNull
  private static List<RMethod> findSuperMethods(@NotNull final RMethod method) {
    final List<RMethod> result = new ArrayList<RMethod>();
    final String name = method.getName();
    // With no name or no symbol for the method there is nothing to match, so an empty query comes
    // back.
    final Symbol methodSymbol = SymbolUtil.getSymbolByContainer(method);
    if (name == null || methodSymbol == null) {
      return result;
    }
    // A class met twice ends the loop, so a cyclic superclass chain cannot run forever.
    final Set<Symbol> visited = new HashSet<Symbol>();
    for (Symbol current = methodSymbol.getParentSymbol();
         current != null && visited.add(current) && result.isEmpty();
         current = getSuperClassSymbol(current, method)) {
      // a class's own methods (those of a superclass), then those of the modules it includes
      final List<Symbol> holders = new ArrayList<Symbol>();
      // Leaves out the method's own class, so a same-named method there is not taken as a super
      // method; that class's included modules are still searched.
      if (current != methodSymbol.getParentSymbol()) holders.add(current);
      if (current instanceof ClassModuleSymbol) holders.addAll(((ClassModuleSymbol)current).getIncludeSymbols(method));
      for (Symbol holder : holders) {
        // Asking for children of the method's own symbol type keeps instance methods and class
        // methods apart.
        for (Symbol member : holder.getChildren(methodSymbol.getType(), method)) {
          if (!name.equals(member.getName())) continue;
          for (PsiElement declaration : member.getAllDeclarations(method)) {
            // Leaves out the method's own declaration when a holder's member resolves back to it.
            if (declaration instanceof RMethod && declaration != method) {
              result.add((RMethod)declaration);
            }
          }
        }
        // Example: class B < A includes M, and foo is defined in B. B's module M is searched
        // first; if M has no foo, the loop moves to A and takes A's foo, without looking at A's
        // modules.
        if (!result.isEmpty()) break;
      }
    }
    return result;
  }

  @Nullable
  private static Symbol getSuperClassSymbol(@Nullable final Symbol classSymbol, @NotNull final PsiElement place) {
    final PsiElement element = classSymbol != null ? classSymbol.getPsiElement() : null;
    // Only a class element has a superclass to resolve; for a module, or a symbol with no psi
    // element, this gives null and ends the walk.
    return element instanceof RClass ? ((RClass)element).resolveSuperClassSymbol(place) : null;
  }
}

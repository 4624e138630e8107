/*
 * Walks the subclass tree breadth-first from the method's class, using a queue of classes and a
 * set of fully qualified names already expanded. Each accepted subclass adds its same-named
 * declarations of the method's symbol type, and is then queued so that its own subclasses are
 * searched. Unlike the super search, it never stops at the first match: every descendant is
 * visited and all matches are returned. The list is computed eagerly and wrapped in a
 * CollectionQuery.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriding;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;

/**
 * Finds the methods that override a method: the declarations of the same name and kind in the
 * classes that inherit, directly or not, from the method's class (found through the inheritance
 * index by the superclass's name, then checked by resolving their superclass).
 */
public class RubyOverridingMethodsSearch {
  private RubyOverridingMethodsSearch() {
  }

  @NotNull
  public static Query<RMethod> search(@NotNull final RMethod method) {
    return new CollectionQuery<RMethod>(findOverridingMethods(method));
  }

  @NotNull
  private static List<RMethod> findOverridingMethods(@NotNull final RMethod method) {
    final List<RMethod> result = new ArrayList<RMethod>();
    final String name = method.getName();
    final Symbol methodSymbol = SymbolUtil.getSymbolByContainer(method);
    final RContainer owner = method.getParentContainer();
    // A method outside a class, such as one in a module or at file level, gives an empty result.
    if (name == null || methodSymbol == null || !(owner instanceof RClass)) {
      return result;
    }
    final Project project = method.getProject();
    // Classes are tracked by fully qualified name, so a class reopened in several places is
    // expanded once and an inheritance cycle cannot loop.
    final Set<String> visited = new HashSet<String>();
    final LinkedList<RClass> queue = new LinkedList<RClass>();
    queue.add((RClass)owner);
    while (!queue.isEmpty()) {
      final RClass superClass = queue.removeFirst();
      final String superFQN = SymbolUtil.getSymbolFullQualifiedName(SymbolUtil.getSymbolByContainer(superClass));
      // Unnamed classes are skipped because the index lookup needs a short name.
      if (!visited.add(superFQN) || superClass.getName() == null) continue;
      // The index matches by short name only; two classes named Base in different namespaces both
      // match, and the check below keeps only candidates whose superclass resolves to the same
      // full name.
      for (RContainer candidate : RubyInheritanceIndex.find(project, superClass.getName(), GlobalSearchScope.allScope(project))) {
        if (!(candidate instanceof RClass)) continue;
        final Symbol candidateSuper = ((RClass)candidate).resolveSuperClassSymbol(candidate);
        if (candidateSuper == null || !SymbolUtil.getSymbolFullQualifiedName(candidateSuper).equals(superFQN)) continue;
        final Symbol candidateSymbol = SymbolUtil.getSymbolByContainer(candidate);
        // Children are asked for with the method's own symbol type, so an instance method is
        // matched only with instance methods.
        for (Symbol member : candidateSymbol.getChildren(methodSymbol.getType(), candidate)) {
          if (!name.equals(member.getName())) continue;
          for (PsiElement declaration : member.getAllDeclarations(candidate)) {
            // Skips declarations already added through another path.
            if (declaration instanceof RMethod && !result.contains(declaration)) {
              result.add((RMethod)declaration);
            }
          }
        }
        // Queued whether or not it declared the method, so an override two levels down is found
        // even when the class in between has none.
        queue.add((RClass)candidate);
      }
    }
    return result;
  }
}

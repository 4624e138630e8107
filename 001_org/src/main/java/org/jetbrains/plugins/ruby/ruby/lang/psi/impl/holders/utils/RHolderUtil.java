/*
 * Shared helpers that collect a holder's members, each choosing between stub data and the PSI tree
 * depending on whether a stub is passed. Stub walks recurse through child stubs and stop at nested
 * holders. Declarations are appended through a single add method, which the global-variable
 * collector also uses.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocMembersUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public class RHolderUtil {

  private RHolderUtil() {}

  /**
   * Element types of instance and singleton method stubs, used to pick method children out of a
   * stub.
   */
  private static final TokenSet METHOD_TOKENS = TokenSet.create(RubyStubElementTypes.METHOD, RubyStubElementTypes.SINGLETON_METHOD);

  /**
   * Depth-first walk over child stubs. A stub whose PSI matches itemClass is added and not
   * searched further, and a nested holder of holderClass is skipped whole. Anything else is
   * descended into, so the list follows stub order. If an element is both an item and a holder,
   * the item check wins.
   */
  public static <T extends PsiNamedElement> void collectStubElements(Class<T> itemClass, Class holderClass, List<T> list, StubElement stub) {
    List<StubElement> children = stub.getChildrenStubs();

    for (StubElement elem : children) {
      PsiElement psiElement = elem.getPsi();
      if (itemClass.isInstance(psiElement)) {
        // The cast is unchecked; the isInstance test above guarantees it at runtime.
        addDeclaration(list, (T) psiElement);
      } else if (!holderClass.isInstance(psiElement)) {
        collectStubElements(itemClass, holderClass, list, elem);
      }
    }
  }

  public static <T extends PsiNamedElement> void addDeclaration(@NotNull List<T> list, @NotNull T item) {
    list.add(item);
  }

  @NotNull
  public static <E extends PsiElement> List<RMethod> collectMethodDeclarations(RMethodHolder holder, StubElement<E> methodHolder) {
    List<RMethod> methods = new ArrayList<RMethod>();
    // Methods found directly under the stub are used when there is one. Otherwise every RMethod
    // among the structure elements is collected.
    if(methodHolder != null){
      // Only the direct children of the two method types are taken, so methods sitting under other
      // child stubs are not included.
      Collections.addAll(methods, methodHolder.getChildrenByType(METHOD_TOKENS, new RMethod[0]));
    } else {
      for (RPsiStructureElement element : RContainerUtil.getStructureElements(holder, methodHolder)) {
        if(element instanceof RMethod)
          methods.add((RMethod)element);
      }
    }

    return methods;
  }
  public static <E extends PsiElement> Set<DocumentationSymbol> collectDocumentationSymbols (final RDocumentationSymbolsHolder holder,
                                                                                             final RContainerStub<E> stub) {
    // Symbols already stored in a container stub are returned as they are; otherwise they are
    // computed from the holder's PSI.
    if (stub != null) {
      return stub.getDocumentationSymbols();
    }
    return RDocMembersUtil.collectDocumentationSymbols(holder);
  }

}

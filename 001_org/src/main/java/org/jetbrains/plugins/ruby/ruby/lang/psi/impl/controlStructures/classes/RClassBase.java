/*
 * Shared base for class PSI elements, built either from a stub or from an AST node. Superclass
 * resolution works in two layers. findSuperClassSymbol resolves the superclass name of one
 * declaration against its parent container's symbol. resolveSuperClassSymbol merges these results
 * over all partial declarations of the class, and resolveSuperClass turns the merged symbol into
 * class declarations. Call lookups read the child stubs when a stub is present and the body
 * statements otherwise.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RFieldConstantContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public abstract class RClassBase<Stub extends RContainerStub> extends RFieldConstantContainerBase<Stub> implements RClass, RExpressionEx, RFormatStructureElement, RWrapLastChild {
  /**
   * Shared utility instance, used here to find the superclass child by its element type.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RClassBase(Stub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public RClassBase(final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RSuperClass getPsiSuperClass() {
    // Takes the first child with the SUPER_CLASS element type (index 0), and returns null when
    // there is no such child.
    final PsiElement superClassRawElement = psiUtil.getChildByFilter(this, RubyElementTypes.SUPER_CLASS, 0);
    return superClassRawElement != null ? (RSuperClass) superClassRawElement : null;
  }

  @Override
  public Symbol resolveSuperClassSymbol(final PsiElement context) {
    // Find parent class decls
    final Collection<RContainer> containers = RubyFQNUtil.getFQNBasedPartialDeclarations(this, true, context);
    // Collect super class decls from all of them
    final Set<Symbol> superSymbols = new HashSet<Symbol>();
    // The cast assumes that every partial declaration returned is an RClassBase. Collecting into a
    // set merges equal results: if class Foo is declared in two places, and both say < Bar and
    // resolve to an equal symbol, the set holds one entry.
    for (RContainer container : containers) {
      final Symbol aSuperSymbol = ((RClassBase)container).findSuperClassSymbol(context);
      if (aSuperSymbol != null) {
        superSymbols.add(aSuperSymbol);
      }
    }
    // Zero symbols gives null and one symbol is returned as it is. Two or more, such as one
    // declaration with < Bar and another with < Baz, are wrapped in a MultiSymbol that holds both.
    if (superSymbols.isEmpty()) {
      return null;
    } else if (superSymbols.size() == 1) {
      return superSymbols.iterator().next();
    }
    return new MultiSymbol(ArrayUtil.toObjectArray(superSymbols, Symbol.class));
  }

  @Nullable
  private Symbol findSuperClassSymbol(final PsiElement context) {
    final Object superClassName = getSuperClassValue();
    // Only a qualified-name superclass is resolved, and any other value yields null. The name's
    // path is looked up from the symbol of this class's parent container, and only class types are
    // allowed.
    if (superClassName instanceof RQualifiedName) {
      final Symbol container = SymbolUtil.getSymbolByContainer(getParentContainer());
      return
        SymbolUtil.findSymbol(
              container,
              ((RQualifiedName) superClassName).getPath(),
              SymbolUtil.getClassTypes(),
              context
          );
    }
    return null;
  }

  @Override
  @NotNull
  public List<RClass> resolveSuperClass(final PsiElement context) {
    final Symbol superClassSymbol = resolveSuperClassSymbol(context);
    if (superClassSymbol != null) {
      final List<RClass> resolvedClasses = new ArrayList<RClass>();
      // Every declaration of the resolved symbol is kept if it is an RClass, and all other
      // declarations are dropped.
      for (PsiElement symbolDecl : superClassSymbol.getAllDeclarations(context)) {
        if (symbolDecl instanceof RClass) {
          resolvedClasses.add((RClass)symbolDecl);
        }
      }
      return resolvedClasses;
    }
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public String getQualifiedName() {
    // Returns null when this container has no symbol; otherwise the symbol's full path is the
    // qualified name.
    final Symbol symbol = SymbolUtil.getSymbolByContainer(this);
    return symbol != null ? SymbolUtil.getSymbolFullPath(symbol) : null;
  }

  @Override
  @Nullable
  public RCall findCall(final RubyCallType callType) {
    // With a stub, only the call stubs among the direct child stubs are checked, and the match's
    // PSI is returned without walking the body. Without a stub, the top-level statements of the
    // body are checked. Either way the first call of the given type wins, and nested calls are
    // never seen.
    final RContainerStub containerStub = (RContainerStub)getStub();
    if (containerStub != null) {
      for (Object o : containerStub.getChildrenStubs()) {
        if (o instanceof RCallStub) {
          if (((RCallStub)o).getCallType() == callType) {
            return (RCall)((RCallStub)o).getPsi();
          }
        }
      }
    } else {
      for (RPsiElement element : getCompoundStatement().getStatements()) {
        if (element instanceof RCall) {
          if (((RCall)element).getCallType() == callType) {
            return (RCall)element;
          }
        }
      }
    }
    return null;
  }

  @Override
  public List<RCall> findCallsOfType(final RubyCallType callType) {
    // Uses the same two paths as findCall but keeps every match in order; an empty list means no
    // call of that type was found.
    final List<RCall> result = new ArrayList<RCall>();
    final RContainerStub containerStub = (RContainerStub)getStub();
    if (containerStub != null) {
      for (Object o : containerStub.getChildrenStubs()) {
        if (o instanceof RCallStub) {
          if (((RCallStub)o).getCallType() == callType) {
            result.add((RCall)((RCallStub)o).getPsi());
          }
        }
      }
    } else {
      for (RPsiElement element : getCompoundStatement().getStatements()) {
        if (element instanceof RCall) {
          if (((RCall)element).getCallType() == callType) {
            result.add((RCall)element);
          }
        }
      }
    }
    return result;
  }

  @Override
  @NotNull
  public RType getType() {
    // Delegates to the type-inference context, which may return a cached type instead of calling
    // computeType.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  @NotNull
  public RType computeType() {
    final Symbol symbol = SymbolUtil.getSymbolByContainer(this);
    // The type is built from this class's own symbol in the CLASS context.
    return RTypeFactory.createTypeBySymbol(symbol, Context.CLASS);
  }

  @Override
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    final RBodyStatement bodyStatement = (RBodyStatement) PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
    // Relies on every class node having a body-statement child, and reads the compound statement
    // from that body.
    assert bodyStatement != null;
    return bodyStatement.getCompoundStatement();
  }

  @Override
  public Type getSymbolType() {
    return Type.CLASS;
  }

}

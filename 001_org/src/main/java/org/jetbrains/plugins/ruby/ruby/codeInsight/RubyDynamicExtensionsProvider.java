/*
 * Supplies Ruby types and symbols for identifiers, block parameters and methods that come from
 * registered extensions rather than from source, using a manager that is fetched on first use. The
 * type lookups share one pattern: fetch a list of (fully qualified name, computable) pairs keyed
 * by a short name, resolve the element to a symbol, then return the first non-null type from a
 * pair whose name equals that symbol's full qualified name. Dynamic method lookup in a class or
 * module wraps each listed method in a private symbol subclass, which acceptsSymbol later
 * recognises. Usage access is never supplied.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RubyDynamicExtensionsProvider extends RubySymbolProviderBase implements RubySymbolProvider, RubyTypeProvider {
  /**
   * Filled lazily by getManager; read it only through that method, since it stays null until the
   * first call.
   */
  private RubyDynamicExtensionsManager manager;

  @Override
  public RType createTypeBySymbol(Symbol symbol, Context context) {
    final String symbolName = symbol.getName();
    // The lookup key is the short symbol name; the full qualified name is checked only later, in
    // createTypeFromSymbolTypes. A null list means nothing is registered under this name.
    final List<Pair<String, RSymbolBasedTypeComputable>> identifierSymbolTypes = getManager().getIdentifierSymbolTypes(symbolName);

    if (identifierSymbolTypes != null) {
      return createTypeFromSymbolTypes(identifierSymbolTypes, symbol, context);
    }

    return null;
  }

  @Override
  public RType createTypeByRExpression(@NotNull final RExpression expression) {
    // A call is typed only through its command element, and only when that command is a reference;
    // any other expression gets no type here.
    if (expression instanceof RReference) {
      return createTypeForRef((RReference)expression);
    } else if (expression instanceof RCall) {
      final PsiElement command = ((RCall) expression).getPsiCommand();
      if (command instanceof RReference) {
        return createTypeForRef((RReference)command);
      } 
    }

    return null;
  }

  @Override
  public Access createUsageAccess(@NotNull RPsiElement usage) {
    return null;
  }

  @Nullable
  private RType createTypeForRef(@NotNull RReference ref) {
    final RPsiElement value = ref.getValue();

    if (value instanceof RPossibleCall) {
      final String name = ((RPossibleCall)value).getPossibleCommand();
      // Candidates are filtered by the short command name before the reference is resolved, so
      // unresolvable references are only resolved when some pair exists for the name.
      final List<Pair<String, RPsiBasedTypeComputable>> identifierPsiTypes = getManager().getIdentifierPsiTypes(name);
      if (identifierPsiTypes != null) {

        final PsiReference reference = ref.getReference();
        final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
        if (symbol != null) {
          final String fullQualifiedName = SymbolUtil.getSymbolFullQualifiedName(symbol);
          for (Pair<String, RPsiBasedTypeComputable> pair : identifierPsiTypes) {
            // For example, if the reference resolves to "A::B", only pairs whose first element is
            // "A::B" are tried, in list order. A computable that returns null does not end the
            // loop, so a later pair with the same name can still supply the type.
            if (pair.first.equals(fullQualifiedName)) {
              final RType aType = pair.second.getType(symbol, ref);
              if (aType != null) {
                return aType;
              }
            }
          }
        }
      }
    }

    return null;
  }

  @Override
  @Nullable
  public RType getBlockParameterType(final RPsiElement owner, final RPsiElement element) {
    // Only block calls have typed block parameters here; the method name of the call that owns the
    // block selects the candidate list.
    if (element instanceof RBlockCall) {
      final RPossibleCall possibleCall = ((RBlockCall)element).getCall();
      final String name = possibleCall.getPossibleCommand();
      if (name == null) {
        return null;
      }
      final List<Pair<String, RSymbolBasedTypeComputable>> blockVarSymbolTypes = getManager().getBlockVarSymbolTypes(name);

      if (blockVarSymbolTypes != null) {
        PsiReference reference;
        // For a call, the reference comes from its command element, which is assumed to exist;
        // otherwise the possible call itself carries the reference.
        if (possibleCall instanceof RCall) {
          PsiElement o = possibleCall.getPossiblePsiCommand();
          assert o != null;
          reference = o.getReference();
        } else {
          reference = possibleCall.getReference();
        }

        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
        if (symbol == null) {
          return null;
        }
        // No context is passed, so computables reached through block parameters must accept a null
        // context.
        return createTypeFromSymbolTypes(blockVarSymbolTypes, symbol, null);
      }
    }
    return null;
  }

  @Nullable
  private static RType createTypeFromSymbolTypes(final List<Pair<String, RSymbolBasedTypeComputable>> blockVarSymbolTypes,
                                                 final Symbol symbol,
                                                 @Nullable Context context) {
    // Shared by symbol-based typing and block parameter typing; the first matching pair with a
    // non-null type wins.
    final String name = SymbolUtil.getSymbolFullQualifiedName(symbol);
    for (Pair<String, RSymbolBasedTypeComputable> pair : blockVarSymbolTypes) {
      if (pair.first.equals(name)) {
        final RType aType = pair.second.getType(symbol, context);
        if (aType != null) {
          return aType;
        }
      }
    }
    return null;
  }

  @Override
  public boolean processDynamicSymbols(final Symbol scope, final RPsiElement container, final String name,
                                       final Processor<Symbol> processor) {
    // Only classes and modules can hold dynamic methods. Lists are keyed by the container's short
    // name, and only the first list whose qualified module name equals the requested name is
    // processed.
    if (container instanceof RClass || container instanceof RModule) {
      final Collection<DynamicMethodList> dynamicMethods = getManager().getDynamicMethods(((RContainer)container).getName());
      if (!dynamicMethods.isEmpty()) {
        for (DynamicMethodList methodList : dynamicMethods) {
          if (methodList.getQualifiedModuleName().equals(name)) {
            // Looked up at most once per list and reused for every method in it that has no
            // resolve target of its own.
            PsiElement included = null;
            for(DynamicMethod method : methodList.getMethods(scope.getProject())) {
              PsiElement resolveTarget = findResolveTarget(scope, method);
              if (resolveTarget == null) {
                // fall back to the container's "included" method, or the container itself
                if (included == null) {
                  included = RContainerUtil.getMethodByName((RContainer)container, "included");
                  if (included == null) {
                    included = container;
                  }
                }
                resolveTarget = included;
              }
              // Returning false as soon as the processor declines stops the walk and tells the
              // caller to stop too.
              if (!processor.process(new DynamicSymbol(resolveTarget, method.getName(), method.getType(), scope))) return false;
            }
            // Once the matching list is processed, later lists are not examined even if their
            // module names match as well.
            return true;
          }
        }
      }
    }
    return true;
  }

  private RubyDynamicExtensionsManager getManager() {
    if (manager == null) {
      manager = RubyDynamicExtensionsManager.getInstance();
      // The loader's instance is not kept; the call is made once, together with the first manager
      // fetch.
      YamlDynamicExtensionsLoader.getInstance();
    }
    return manager;
  }

  @Nullable
  public static PsiElement findResolveTarget(Symbol classSymbol, DynamicMethod method) {
    final ResolveTargetDescriptor resolveTarget = method.getResolveTarget();
    if (resolveTarget != null){
      final Symbol symbol = SymbolUtil.findSymbol(classSymbol.getProject(), Types.METHODS, RNameUtil.qualifiedNameToPath(resolveTarget.getQualifiedName()), null);
      return symbol != null ? symbol.getPsiElement() : null;
    }
    return null;
  }

  @Override
  public boolean acceptsSymbol(@NotNull Symbol symbol, @NotNull Context context) {
    // Accepts only symbols created by this provider as class methods, and only when the access
    // accepts instances or the lookup comes from an extend inside an include.
    return symbol instanceof DynamicSymbol && symbol.getType() == Type.CLASS_METHOD && (context.getAccess().acceptInstance() || context instanceof Context.ExtendInIncludeContext);
  }

  /**
   * A distinct subclass so that acceptsSymbol can tell, via instanceof, which symbols this
   * provider created.
   */
  private static class DynamicSymbol extends PsiElementSymbol<PsiElement> {
    public DynamicSymbol(PsiElement element, @Nullable final String name, @NotNull final Type type, @Nullable final Symbol parent) {
      super(element, name, type, parent);
    }
  }
}

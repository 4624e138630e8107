/*
 * Context decides which Ruby symbols a lookup can see, pairing a visibility level with an access
 * kind (instance, class or mixed). getContext picks the starting context for a PSI element, asking
 * RubySymbolProvider extensions first and falling back to the enclosing container. As a lookup
 * steps through includes, extends and superclasses, includeContext, extendContext,
 * superclassContext and implicitSuperclass give the context for that step. accept then filters
 * each symbol against the current context.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class Context {
  /**
   * Shared constants are built with isIncludeExtend false, while the public constructor sets it
   * true.
   */
  public static final Context INSTANCE = new Context(Visibility.PUBLIC, Access.INSTANCE, false);
  public static final Context INSTANCE_PROTECTED = new Context(Visibility.PROTECTED, Access.INSTANCE, false);
  public static final Context INSTANCE_PRIVATE = new Context(Visibility.PRIVATE, Access.INSTANCE, false);
  public static final Context CLASS = new Context(Visibility.PUBLIC, Access.CLASS, false);
  public static final Context CLASS_PRIVATE = new Context(Visibility.PRIVATE, Access.CLASS, false);
  public static final Context MIXED_PRIVATE = new Context(Visibility.PRIVATE, Access.MIXED, false);
  public static final Context MIXED = new Context(Visibility.PUBLIC, Access.MIXED, false);

  /**
   * Each derived context is computed on first request and then cached, so repeated calls on one
   * instance return the same object.
   */
  private final NotNullLazyValue<Context> extendContextValue;
  private final NotNullLazyValue<Context> superclassContextValue;
  private final NotNullLazyValue<Context> includeContextValue;
  private final NotNullLazyValue<Context> implicitSuperclassValue;
  private final NotNullLazyValue<Context> extendInIncludeContextValue;

  protected final Visibility myVisibility;
  protected final Access myAccess;
  protected final boolean myIsIncludeExtend;

  public Context(Visibility visibility, Access access) {
    this(visibility, access, true);
  }

  private Context(Visibility visibility, Access access, boolean isIncludeExtend) {
    myVisibility = visibility;
    myAccess = access;
    myIsIncludeExtend = isIncludeExtend;
    // Extending keeps the visibility, adds Access.INSTANCE to the access through Access.or, and
    // marks the result as include/extend.
    extendContextValue = new NotNullLazyValue<Context>() {
      @Override
      @NotNull
      protected Context compute() {
        return new Context(myVisibility, myAccess.or(Access.INSTANCE));
      }
    };
    // A superclass step keeps visibility and access unchanged and clears the include/extend flag.
    superclassContextValue = new NotNullLazyValue<Context>() {
      @Override
      @NotNull
      protected Context compute() {
        return new Context(myVisibility, myAccess, false);
      }
    };
    includeContextValue = new NotNullLazyValue<Context>() {
      @Override
      @NotNull
      protected Context compute() {
        // When the access accepts instance members, an include keeps visibility and access;
        // otherwise the lookup moves into an ExtendInIncludeContext wrapping this context.
        return access.acceptInstance() ? new Context(myVisibility, myAccess) : getExtendInIncludeContext();
      }
    };
    implicitSuperclassValue = new NotNullLazyValue<Context>() {
      @NotNull
      @Override
      protected Context compute() {
        // Same widening as the extend step, but the result is not flagged include/extend.
        return new Context(myVisibility, myAccess.or(Access.INSTANCE), false);
      }
    };
    extendInIncludeContextValue = new NotNullLazyValue<Context>() {
      @Override
      @NotNull
      protected Context compute() {
        return new ExtendInIncludeContext(Context.this);
      }
    };
  }

  /**
   * Checks run in order: any extension that accepts the symbol wins outright, even over
   * visibility; then method visibility; then the symbol's type against the access.
   */
  public boolean accept(@NotNull final Symbol symbol) {
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      if (provider.acceptsSymbol(symbol, this)) {
        return true;
      }
    }

    if (!acceptVisibility(symbol)) {
      return false;
    }


    final Type type = symbol.getType();
    // An alias is judged by the method it points to, since the alias symbol's own type says
    // nothing about instance or class scope.
    if (type == Type.ALIAS) {
      // The aliased method is looked up and checked by visibility and access; the alias is accepted
      // at once when its target cannot be found.
      final Symbol aliasedSymbol = SymbolUtil.getMethodSymbolByAlias(symbol);
      if (aliasedSymbol == null) {
        return true;
      }
      if (!acceptVisibility(aliasedSymbol)) {
        return false;
      }
      // Accept by access: instance context types for instance access, static context types for class access
      final Type aliasedType = aliasedSymbol.getType();
      if (myAccess.acceptInstance() && Types.INSTANCE_CONTEXT_TYPES.contains(aliasedType)) {
        return true;
      }
      if (!myAccess.acceptClass()) {
        return false;
      }
      if (Types.STATIC_CONTEXT_TYPES.contains(aliasedType)) {
        return true;
      }
      return false;
    }
    // Fields, global variables, modules, classes and constants pass for every access kind once
    // visibility allows them.
    if (Types.FIELDS.contains(type) || type == Type.GLOBAL_VARIABLE) {
      return true;
    }
    if (Types.MODULE_OR_CLASS_OR_CONSTANT.contains(type)) {
      return true;
    }

    // Accept by access: instance context types for instance access, static context types for class access
    if (myAccess.acceptInstance() && Types.INSTANCE_CONTEXT_TYPES.contains(type)) {
      return true;
    }
    if (!myAccess.acceptClass()) {
      return false;
    }
    if (Types.STATIC_CONTEXT_TYPES.contains(type)) {
      return true;
    }
    return false;
  }

  /**
   * A private context sees every visibility, and non-method symbols always pass. Synthetic methods
   * skip the check because their declared visibility is not consulted.
   */
  private boolean acceptVisibility(Symbol symbol) {
    if (myVisibility != Visibility.PRIVATE && symbol instanceof RMethodSymbol) {
      final RMethodSymbol methodSymbol = (RMethodSymbol) symbol;
      if (!methodSymbol.isSynthetic() && !myVisibility.accepts(methodSymbol.getVisibility())) {
        return false;
      }
    }
    return true;
  }

  public Visibility getVisibility() {
    return myVisibility;
  }

  public Access getAccess() {
    return myAccess;
  }

  public boolean isIncludeExtend() {
    return myIsIncludeExtend;
  }

  /**
   * This context is reached by including a module where instance members are not accepted. Only
   * modules, classes, constants or extension-accepted symbols pass here.
   */
  public static class ExtendInIncludeContext extends Context {
    private final Context base;

    private ExtendInIncludeContext(Context base) {
      // Built with the public constructor, so this context is flagged include/extend.
      super(base.getVisibility(), base.getAccess());
      this.base = base;
    }

    @Override
    public Context includeContext(@NotNull Symbol symbol, @Nullable Symbol include) {
      // Nested includes return this same context, so they stay restricted.
      return this;
    }

    @Override
    public Context extendContext(@NotNull Symbol symbol) {
      // Extend, superclass and implicit-superclass steps delegate to the wrapped context, which
      // restores its normal rules for those paths.
      return base.extendContext(symbol);
    }

    @Override
    public Context superclassContext(@NotNull Symbol symbol) {
      return base.superclassContext(symbol);
    }

    @Override
    public Context implicitSuperclass(@NotNull Symbol klass) {
      return base.implicitSuperclass(klass);
    }

    @Override
    public boolean accept(@NotNull Symbol symbol) {
      for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
        if (provider.acceptsSymbol(symbol, this)) {
          return true;
        }
      }
      return Types.MODULE_OR_CLASS_OR_CONSTANT.contains(symbol.getType());
    }

    @Override
    public String toString() {
      return "ExtendInIncludeContext";
    }
  }

  @NotNull
  public static Context getContext(@NotNull final PsiElement element) {
    // The first non-null context from any extension wins, in extension order.
    for (RubySymbolProvider symbolProvider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      Context context = symbolProvider.getAccessContext(element);
      if (context != null) {
        return context;
      }
    }
    return getPsiContext(element);
  }

  public static Context getPsiContext(PsiElement element) {
    // The nearest enclosing RContainer decides. A null result fails every instanceof test and
    // falls through to INSTANCE_PRIVATE.
    final RContainer parentContainer = PsiTreeUtil.getParentOfType(element, RContainer.class);
    // Class and module bodies and singleton methods run with the class as self, so both of the
    // contexts returned here are private.
    if (parentContainer instanceof RClass || parentContainer instanceof RModule || parentContainer instanceof RSingletonMethod) {
      return CLASS_PRIVATE;
    }
    // A method defined directly inside an RObjectClass body is also class-level.
    if (parentContainer instanceof RMethod && parentContainer.getParentContainer() instanceof RObjectClass) {
      return CLASS_PRIVATE;
    }
    return Context.INSTANCE_PRIVATE;
  }

  public Context includeContext(@NotNull Symbol symbol, @Nullable Symbol include) {
    // Both arguments are ignored here, so the result depends only on this context. Subclasses may
    // override and use them.
    return includeContextValue.getValue();
  }

  public Context extendContext(@NotNull Symbol symbol) {
    return extendContextValue.getValue();
  }

  public Context superclassContext(@NotNull Symbol symbol) {
    return superclassContextValue.getValue();
  }

  public Context getExtendInIncludeContext() {
    return extendInIncludeContextValue.getValue();
  }

  public Context implicitSuperclass(@NotNull Symbol symbol) {
    return implicitSuperclassValue.getValue();
  }


  @Override
  public String toString() {
    return myVisibility + " " + myAccess;
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so an ExtendInIncludeContext or an immutable() instance never
    // equals a plain Context with the same fields.
    if (o == null || getClass() != o.getClass()) return false;

    Context context = (Context) o;

    // The include/extend flag is not compared, so INSTANCE equals new Context(Visibility.PUBLIC,
    // Access.INSTANCE).
    if (myAccess != context.myAccess) return false;
    if (myVisibility != context.myVisibility) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes only the two fields that equals compares, keeping the two methods consistent.
    int result = myVisibility.hashCode();
    result = 31 * result + myAccess.hashCode();
    return result;
  }

  /**
   * Returns a new context on each call. Include and superclass steps leave it unchanged, while
   * extend and implicit-superclass steps still derive new contexts from the cached values.
   */
  public Context immutable() {
    return new Context(myVisibility, myAccess) {
      @Override
      public Context includeContext(@NotNull Symbol symbol, @Nullable Symbol include) {
        return this;
      }

      @Override
      public Context superclassContext(@NotNull Symbol symbol) {
        return this;
      }

      @Override
      public String toString() {
        return "Immutable" + super.toString();
      }
    };
  }
}

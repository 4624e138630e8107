/*
 * Lets a subclass describe the parameters of Ruby methods and register those descriptions with a
 * ParamDefManager. registerParamDefs(ParamDefManager) stores the manager and then runs the
 * subclass hook. Inside that hook, paramDef builds each description from the static helpers here:
 * seq, either, mayBe, hash, s, oneOf and others. These helpers return
 * ParamDefExpressionConvertable objects. convert later turns those objects into matcher
 * ParamDefExpression trees, replacing null with the any-parameter definition. Hash and Symbol are
 * the convertible builders for hash arguments and single symbol values.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ExcludeRSymbolsFilter;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.MethodRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefArray;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefHash;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefLeaf;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefOr;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefRepeat;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefSeq;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

@SuppressWarnings({"RefusedBequest"})
public abstract class NewBaseParamDefProvider implements ParamDefProvider {

  // Set by registerParamDefs(ParamDefManager) before the subclass hook runs. paramDef and
  // defineParamsCopy dereference it, so calling them before registration throws a
  // NullPointerException.
  @SuppressWarnings({"InstanceVariableNamingConvention", "ProtectedField"})
  protected ParamDefManager myManager;

  @Override
  public void registerParamDefs(final ParamDefManager keeper) {
    // Must be assigned before the call below, because the subclass hook registers through
    // myManager.
    myManager = keeper;
    registerParamDefs();
  }


  protected abstract void registerParamDefs();

  // Registers the same description under each name. For example, class "Foo" with list("a", "b")
  // produces the keys "Foo::a" and "Foo::b". An empty name array registers nothing.
  protected void paramDef(final String classQualifiedName, final String[] methodsNames,
                          final ParamDefExpressionConvertable... paramDefs) {
    for (String s : methodsNames) {
      paramDef(classQualifiedName, s, paramDefs);
    }
  }

  protected void paramDef(final String classQualifiedName, final String methodName,
                          final ParamDefExpressionConvertable... paramDefs) {
    // The key joins class and method with "::", and all varargs are wrapped into one seq(...)
    // expression before conversion.
    myManager.registerParamDefExpression(classQualifiedName + "::" + methodName, seq(paramDefs).toExpr());
  }

  protected void defineParamsCopy(final String targetFqn, final String sourceFqn) {
    // The manager takes the source before the target, which is the reverse of this method's
    // parameter order.
    myManager.registerParamDefCopy(sourceFqn, targetFqn);
  }


  // Each element goes through convert, so a null entry, such as one from nil(), becomes the
  // any-parameter expression instead of failing.
  private static ParamDefExpression[] toExprArray(final ParamDefExpressionConvertable... paramDefs) {
    return
        ContainerUtil.map2Array(paramDefs, ParamDefExpression.class, new Function<ParamDefExpressionConvertable, ParamDefExpression>() {
          public ParamDefExpression fun(ParamDefExpressionConvertable t) {
            return convert(t);
          }
        });
  }

  @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
  protected static ParamDependency module(final String... moduleNames) {
    return new ClassOrModuleDependency(Arrays.asList(moduleNames), false);
  }

  @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
  public static ParamDefExpressionConvertable methodRef() {
    // With no rest element, the single-argument overload below supplies private visibility.
    return methodRef(null);
  }

  public static ParamDefExpressionConvertable methodRef(final String restElement) {
    return new MethodRefParam(restElement, Visibility.PRIVATE);
  }

  public static ParamDefExpressionConvertable methodRef(final String restElement, final Visibility visibility) {
    // These overloads pass an explicit visibility and Symbol lookup items, and the three-argument
    // form adds a dependency that is null here.
    return new MethodRefParam(restElement, visibility, LookupItemType.Symbol, null);
  }

  @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
  public static ParamDefExpressionConvertable methodRef(final String restElement, final Visibility visibility, final ParamDependency dependency) {
    return new MethodRefParam(restElement, visibility, LookupItemType.Symbol, dependency);
  }

  @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
  public static ParamDefExpressionConvertable excludeRSymbolsFilter(final ParamDef paramDefPart,
                                                                    final String excludeRSymbolsFilter) {
    return new ExcludeRSymbolsFilter(paramDefPart, excludeRSymbolsFilter);
  }


  public static ParamDefExpressionConvertable arrayOf(final ParamDefExpressionConvertable... args) {
    // The arguments are first combined into one sequence, and that sequence becomes the array's
    // content.
    return new ParamDefArray(new ParamDefSeq(toExprArray(args)));
  }

  /**
   * @return {@code null}, which {@link #convert} treats as any parameter
   */
  protected static ParamDefExpressionConvertable nil() {
    return null;
  }

  public static ParamDefExpressionConvertable bool() {
    return new BoolParam();
  }

  public static ParamDefExpressionConvertable oneOf(final Object... values) {
    return EnumParam.createOneOf(Arrays.asList(values));
  }

  public static ParamDefExpressionConvertable mayBeOneOf(final Object... values) {
    return EnumParam.createMaybeOneOf(Arrays.asList(values));
  }

  public static ParamDefExpressionConvertable oneOfStringsOrSymbols(final Object... values) {
    return EnumParam.createOneOfAllowingStrAndSymb(Arrays.asList(values));
  }

  protected static ParamDefExpressionConvertable seq(final ParamDefExpressionConvertable... args) {
    return new ParamDefSeq(toExprArray(args));
  }

  protected static ParamDefExpressionConvertable mayBe(final ParamDefExpressionConvertable arg) {
    // Repeats the converted argument 0 to 1 times, so mayBe(nil()) describes an optional parameter
    // of any kind.
    return new ParamDefRepeat(convert(arg), 0, 1, true);
  }

  public static ParamDefExpressionConvertable either(final ParamDefExpressionConvertable... args) {
    return new ParamDefOr(toExprArray(args));
  }

  protected static ParamDefExpression convert(final ParamDefExpressionConvertable paramDef) {
    return paramDef != null ? paramDef.toExpr() :
        AnyParamDef.getInstance().toExpr();
  }

  @SuppressWarnings({"ClassWithTooManyMethods"})
  public static Hash hash() {
    // No other keys are allowed and there is no default value.
    return new Hash(new HashSet<NewBaseParamDefProvider.HashEntry>(), false, null);
  }

  protected static Hash hash(final ParamDefExpressionConvertable defaultValue) {
    // Supplying a default value also turns allowOtherKeys on.
    return new Hash(new HashSet<NewBaseParamDefProvider.HashEntry>(), true, defaultValue);
  }

  public static Hash hash(final boolean requiresFurtherDef) {
    // The flag is stored as allowOtherKeys.
    return new Hash(new HashSet<NewBaseParamDefProvider.HashEntry>(), requiresFurtherDef, null);
  }


  public static Symbol s(final String symbol) {
    return new Symbol(symbol);
  }


  public static String[] list(final String... methodName) {
    // Returns the varargs array itself, which lets callers reach the String[] overload of
    // paramDef.
    return methodName;
  }


  public static ParamDefExpressionConvertable array(final ParamDefExpressionConvertable stringLiteralOrSymbol) {
    // Same repeat as oneStringLiteralOrMoreOf, but with a lower bound of 0 instead of 1.
    return new ParamDefRepeat(convert(stringLiteralOrSymbol), 0, -1, true);
  }


  protected static ParamDefExpressionConvertable oneStringLiteralOrMoreOf(final ParamDefExpressionConvertable stringLiteralOrSymbol) {
    return new ParamDefRepeat(convert(stringLiteralOrSymbol), 1, -1, true);
  }


  protected static ParamDefExpressionConvertable oneComplexArgOrMoreOf(final ParamDefExpressionConvertable multiArg) {
    // Differs from oneStringLiteralOrMoreOf only in the last constructor flag, which is false
    // here.
    return new ParamDefRepeat(convert(multiArg), 1, -1, false);
  }



  // Builder for hash parameters. add mutates this Hash and returns it for chaining, while merge
  // leaves both operands unchanged and returns a new Hash.
  public static class Hash implements ParamDefExpressionConvertable {

    private final Set<HashEntry> entries;
    private final boolean allowOtherKeys;
    private final ParamDefExpressionConvertable defaultValue;

    /**
     * Entries compare by key only, so adding a key that is already present keeps the first
     * definition: add("a", x).add("a", y) keeps x.
     */
    public Hash add(final Object key, final ParamDefExpressionConvertable paramDef) {
      entries.add(new HashEntry(key, paramDef));
      return this;
    }

    private Hash(final Set<HashEntry> entries, final boolean allowOtherKeys,
                 final ParamDefExpressionConvertable defaultValue) {
      this.entries = entries;
      this.allowOtherKeys = allowOtherKeys;
      this.defaultValue = defaultValue;
    }


    public Hash merge(final Hash add) {
      // Starting from a copy of this hash's entries means they win on duplicate keys, since addAll
      // skips keys already in the set.
      final Set<HashEntry> newSet = new HashSet<HashEntry>(entries);
      try {
        newSet.addAll(add.entries);
        // Other keys are allowed if either side allows them, and this hash's default value takes
        // precedence whenever it is non-null.
        return new Hash(newSet, allowOtherKeys || add.allowOtherKeys, defaultValue != null ? defaultValue : add.defaultValue);
      }
      catch (IllegalStateException e) {
        throw e;
      }
    }

    @Override
    @NotNull
    public ParamDefExpression toExpr() {
      // A null default value converts to the any-parameter expression.
      final ParamDefHash hash = new ParamDefHash(allowOtherKeys, convert(defaultValue));

      for (HashEntry entry : entries) {
        final Object exprKey = entry.myKey;
        try {
          // ParamDef keys are wrapped in HashKeyParamDefDelegate, while other keys such as strings
          // or Symbol objects pass through unchanged. Null values convert to any-parameter.
          hash.addKey(exprKey instanceof ParamDef ? new HashKeyParamDefDelegate((ParamDef)exprKey) : exprKey, convert(entry.myConvertable));
        }
        catch (IllegalStateException e) {
          throw e;
        }
      }

      try {
        if (hash == null) {
          throw new IllegalStateException(
              String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/NewBaseParamDefProvider$Hash", "toExpr"));
        }
        return hash;
      }
      catch (IllegalStateException e) {
        throw e;
      }
    }
  }


  // Equality and hash code use only the key, which is what keeps the Hash entry set to one
  // definition per key.
  @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
  protected static class HashEntry {

    final Object myKey;
    final ParamDefExpressionConvertable myConvertable;

    public HashEntry(final Object key, final ParamDefExpressionConvertable paramDef) {
      myKey = key;
      myConvertable = paramDef;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if ((o == null) || (getClass() != o.getClass())) return false;

      final HashEntry hashEntry = (HashEntry)o;

      if (!myKey.equals(hashEntry.myKey)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myKey.hashCode();
    }
  }


  // Holds a symbol name, and toString returns that name unchanged.
  public static class Symbol implements ParamDefExpressionConvertable {

    private final String name;

    public Symbol(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    @Override
    @NotNull
    @SuppressWarnings({"ProhibitedExceptionThrown"})
    public ParamDefExpression toExpr() {
      try {
        // Matches only this symbol, expressed as a one-value enumeration containing this object.
        final ParamDefLeaf paramDefLeaf = new ParamDefLeaf(EnumParam.createOneOf(Collections.singleton(Symbol.this)));
        if (paramDefLeaf == null) {
          throw new IllegalStateException(
              String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/NewBaseParamDefProvider$Symbol", "toExpr"));
        }
        return paramDefLeaf;
      }
      catch (IllegalStateException e) {
        throw e;
      }
    }
  }

}

/*
 * Static helpers for Ruby type inference that combine symbols, symbol collections and RType
 * values, and that build type computables which produce types on demand. The collection-level
 * symbol union is reused by the type-level union and intersect to merge the members of duck types
 * by name. The type combinators try simplifications in a fixed order (equality, empty type, nil,
 * subsumption, duck merging) before they fall back to building a composite union or intersection
 * type. Each loop over symbols calls ProgressManager.checkCanceled so that long merges can be
 * interrupted. The computable factories capture their arguments and resolve types only when
 * getType is later called with a symbol and context or a call expression.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilterFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDuckTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RIntersectionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RUnionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

@SuppressWarnings({"UtilityClassWithoutPrivateConstructor"})
public class RTypeUtil {
    // Used by the receiver computables to report an expression that is not a reference.
    private final static Logger LOG = Logger.getInstance(RTypeUtil.class.getName());

    @SuppressWarnings({"UNUSED_SYMBOL"})
    private RTypeUtil() {
    }

    // Only an assignment access whose assigned value is an expression yields a type, which
    // TypeInferenceHelper infers from that value; any other access, or an assignment of a
    // non-expression value, falls through to REmptyType.
    public static RType getUsageType(org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access access) {
        if (access instanceof AssignAccess) {
            AssignAccess assignAccess = (AssignAccess) access;
            RPsiElement value = assignAccess.getValue();
            if (value instanceof RExpression) {
                return TypeInferenceHelper.getExpressionType((RExpression) value);
            }
        }
        return REmptyType.INSTANCE;
    }

    /**
     * Returns intersection of two symbols. If both symbols are the same instance, this symbol
     * is returned, otherwise a MultiSymbol of both is returned.
     *
     * @param s1 one of the symbol (can be null)
     * @param s2 another one of the symbol (can be null)
     * @return resulting symbol (null if any of the symbols is null)
     */
    @Nullable
    public static Symbol intersection(final Symbol s1, final Symbol s2) {
        if (s1 == null || s2 == null) {
            return null;
        }

        // The check is by identity, not equals, so two equal but distinct instances still produce
        // a MultiSymbol, unlike union, which collapses equal symbols.
        if (s1 == s2) {
            return s1;
        }

        return new MultiSymbol(s1, s2);
    }

    /**
     * Returns symbols whose names are present in both collections. Equal symbols are kept once,
     * different symbols with the same name are combined into a MultiSymbol.
     * If one of the collections is empty, the other one is returned.
     *
     * @param collection1 first collection
     * @param collection2 second collection
     * @return resulting collection
     */
    public static Collection<Symbol> intersection(@NotNull final Collection<Symbol> collection1, @NotNull final Collection<Symbol> collection2) {
        // The other argument is returned as it is, not a new list, so an empty collection acts as
        // "no constraint" rather than making the intersection empty.
        if (collection1.isEmpty()) {
            return collection2;
        }

        if (collection2.isEmpty()) {
            return collection1;
        }

        // Symbols are keyed by name, so if one collection holds two symbols named "a" only the
        // later one survives, and symbols with a null name are dropped entirely.
        final Map<String, Symbol> map1 = new HashMap<>();

        for (final Symbol symbol : collection1) {
            ProgressManager.checkCanceled();

            final String name = symbol.getName();
            if (name != null) {
                map1.put(name, symbol);
            }
        }

        final Map<String, Symbol> map2 = new HashMap<>();

        for (final Symbol symbol : collection2) {
            ProgressManager.checkCanceled();

            final String name = symbol.getName();
            if (name != null) {
                map2.put(name, symbol);
            }
        }

        // The result order follows HashMap key iteration, not the input order.
        List<Symbol> result = new ArrayList<>();

        final Set<String> keys1 = map1.keySet();
        final Set<String> keys2 = map2.keySet();
        for (final String name : keys1) {
            ProgressManager.checkCanceled();

            if (keys2.contains(name)) {
                final Symbol symbol1 = map1.get(name);
                final Symbol symbol2 = map2.get(name);
                // When equal, the symbol from the first collection is kept; for example, first
                // [a1, b1] and second [b2, c2] with b1 not equal to b2 give [MultiSymbol(b1, b2)].
                if (Comparing.equal(symbol1, symbol2)) {
                    result.add(symbol1);
                } else {
                    result.add(new MultiSymbol(symbol1, symbol2));
                }
            }
        }

        return result;
    }

    /**
     * Returns union of two symbols. If symbols are equal it returns first symbol, in other case
     * it returns multi symbol.
     *
     * @param s1 one of the symbol (can be null)
     * @param s2 another one of the symbol (can be null)
     * @return resulting symbol (can be null)
     */
    @Nullable
    public static Symbol union(@Nullable final Symbol s1, @Nullable final Symbol s2) {
        if (s1 == null && s2 == null) {
            return null;
        }

        if (s1 != null && s2 == null) {
            return s1;
        }

        if (s1 == null) {
            return s2;
        }

        // Equality here uses equals through Comparing.equal, so equal but distinct instances
        // collapse to s1.
        if (Comparing.equal(s1, s2)) {
            return s1;
        }

        return new MultiSymbol(s1, s2);
    }

    /**
     * Merges two collections of symbols by name. Different symbols with the same name
     * are combined into a MultiSymbol.
     *
     * @param collection1 first collection
     * @param collection2 second collection
     * @return resulting collection
     */
    public static Collection<Symbol> union(@NotNull final Collection<Symbol> collection1, @NotNull final Collection<Symbol> collection2) {
        // As in intersection, an empty side returns the other argument instance unchanged.
        if (collection1.isEmpty()) {
            return collection2;
        }

        if (collection2.isEmpty()) {
            return collection1;
        }

        // The same per-name collapse as in intersection applies: the last symbol for a name wins
        // and nameless symbols are lost.
        final Map<String, Symbol> map1 = new HashMap<>();
        for (final Symbol symbol : collection1) {
            ProgressManager.checkCanceled();

            final String name = symbol.getName();
            if (name != null) {
                map1.put(name, symbol);
            }
        }

        final Map<String, Symbol> map2 = new HashMap<>();
        for (final Symbol symbol : collection2) {
            ProgressManager.checkCanceled();

            final String name = symbol.getName();
            if (name != null) {
                map2.put(name, symbol);
            }
        }

        // Every name from either side yields exactly one entry; for example, {a, b1} and {b2, c}
        // with b1 not equal to b2 give a, c and MultiSymbol(b1, b2), in hash order.
        final HashSet<String> uniqueNames = new HashSet<>();
        uniqueNames.addAll(map1.keySet());
        uniqueNames.addAll(map2.keySet());

        final List<Symbol> result = new ArrayList<>(uniqueNames.size());
        for (final String name : uniqueNames) {
            ProgressManager.checkCanceled();

            final Symbol symbol1 = map1.get(name);
            final Symbol symbol2 = map2.get(name);

            if (symbol1 == null) {
                result.add(symbol2);
            } else if (symbol2 == null) {
                result.add(symbol1);
            } else if (Comparing.equal(symbol1, symbol2)) {
                result.add(symbol1);
            } else {
                result.add(new MultiSymbol(symbol1, symbol2));
            }
        }

        return result;
    }

    /**
     * Creates union type or returns one of types if other one is subsumed by first.
     *
     * @param type1 first type
     * @param type2 second type
     * @return union type of first and second types
     */
    public static RType union(@NotNull final RType type1, @NotNull final RType type2) {
        // REmptyType acts as the identity of the union, so union(empty, String) is String.
        if (type1.equals(type2)) {
            return type1;
        }

        if (type1 instanceof REmptyType) {
            return type2;
        }

        if (type2 instanceof REmptyType) {
            return type1;
        }

        // NilClass is absorbed only when both sides are typed, so the union of NilClass and String
        // is just String.
        if (type1.isTyped() && type2.isTyped()) {
            if (isNilType(type1)) {
                return type2;
            }
            if (isNilType(type2)) {
                return type1;
            }
        }

        // If one side already covers the other, for example A against the union A | B, the wider
        // side is returned instead of nesting a new union.
        if (isSubsumedBy(type1, type2)) {
            return type2;
        }

        if (isSubsumedBy(type2, type1)) {
            return type1;
        }

        // Two duck types become one duck type whose members are merged by name through the
        // collection union, rather than a union of two duck types.
        if ((type1 instanceof RDuckType) && (type2 instanceof RDuckType)) {
            return new RDuckTypeImpl(union(type1.getMembers(SymbolFilterFactory.EMPTY_FILTER, null), type2.getMembers(SymbolFilterFactory.EMPTY_FILTER, null)));
        }

        return RUnionTypeImpl.createUnionType(type1, type2);
    }

    /**
     * Creates intersection type or returns one of types if other one is subsumed by first.
     *
     * @param type1 first type
     * @param type2 second type
     * @return intersection type of first and second types
     */
    public static RType intersect(@NotNull final RType type1, @NotNull final RType type2) {
        // The same leading rules as union apply: equality, then REmptyType as identity.
        if (type1.equals(type2)) {
            return type1;
        }

        if (type1 instanceof REmptyType) {
            return type2;
        }

        if (type2 instanceof REmptyType) {
            return type1;
        }

        // When one side is a union whose first component equals the other side, the union itself
        // is returned.
        if ((type2 instanceof RUnionTypeImpl) && type1.equals(((RUnionTypeImpl) type2).myType1)) {
            return type2;
        }

        if ((type1 instanceof RUnionTypeImpl) && type2.equals(((RUnionTypeImpl) type1).myType1)) {
            return type1;
        }

        // Two unions that share their first component and both end in a duck type are merged
        // component-wise; for example, A | duck{x} with A | duck{y} gives A | duck{x, y}.
        if ((type1 instanceof RUnionTypeImpl) &&
                (type2 instanceof RUnionTypeImpl) &&
                ((RUnionTypeImpl) type1).myType1.equals(((RUnionTypeImpl) type2).myType1) &&
                ((((RUnionTypeImpl) type1).myType2 instanceof RDuckType)) &&
                ((((RUnionTypeImpl) type2).myType2 instanceof RDuckType))) {
            RUnionTypeImpl ut1 = (RUnionTypeImpl) type1;
            RUnionTypeImpl ut2 = (RUnionTypeImpl) type2;
            Collection<Symbol> symbols1 = ut1.myType2.getMembers(SymbolFilterFactory.EMPTY_FILTER, null);
            Collection<Symbol> symbols2 = ut2.myType2.getMembers(SymbolFilterFactory.EMPTY_FILTER, null);
            return RUnionTypeImpl.createUnionType(ut1.myType1, new RDuckTypeImpl(union(symbols1, symbols2)));
        }

        // An intersection whose second part is a duck type absorbs another duck type by type-level
        // union of the two duck parts, keeping its first part, so duck parts do not pile up in
        // nested intersections.
        if ((type1 instanceof RIntersectionType) && (type2 instanceof RDuckType)) {
            RType type12 = ((RIntersectionTypeImpl)type1).myType2;
            if (type12 instanceof RDuckType){
                return RIntersectionTypeImpl.createIntersectionType(((RIntersectionTypeImpl)type1).myType1, union(type12, type2));
            }
        }

        if (type1.isTyped() && type2.isTyped()) {
            if (isNilType(type1)) {
                return type2;
            }
            if (isNilType(type2)) {
                return type1;
            }
        }

        // Subsumption is tested in both directions, and the side that covers the other is
        // returned.
        if (isSubsumedBy(type1, type2)) {
            return type2;
        }

        if (isSubsumedBy(type2, type1)) {
            return type1;
        }

        // Intersecting two duck types keeps the members of both, merged by name, since a value
        // satisfying both must offer every member.
        if ((type1 instanceof RDuckType) && (type2 instanceof RDuckType)) {
            return new RDuckTypeImpl(union(type1.getMembers(SymbolFilterFactory.EMPTY_FILTER, null), type2.getMembers(SymbolFilterFactory.EMPTY_FILTER, null)));
        }

        return RIntersectionTypeImpl.createIntersectionType(type1, type2);
    }

    // True only for a symbol type whose symbol is a class named exactly NilClass; any other RType,
    // including unions that contain nil, is not treated as nil.
    private static boolean isNilType(RType type) {
        if (type instanceof RSymbolType) {
            Symbol symbol = ((RSymbolType) type).getSymbol();

            return symbol.getType() == Type.CLASS && "NilClass".equals(symbol.getName());
        }

        return false;
    }

    // Decides whether type1 is covered by type2. Against a union it accepts a type equal to either
    // component, or a union that matches crosswise with one pair of components equal and the other
    // pair subsumed. A duck type is covered when every member name it has is found in the other
    // duck type. An intersection is covered when it contains type2.
    private static boolean isSubsumedBy(RType type1, RType type2) {
        if (type2 instanceof RUnionTypeImpl) {
            RUnionTypeImpl unionType = (RUnionTypeImpl) type2;

            if (type1 instanceof RUnionTypeImpl) {
                RUnionTypeImpl unionType1 = (RUnionTypeImpl) type1;
                if (unionType1.myType1.equals(unionType.myType2) && isSubsumedBy(unionType1.myType2, unionType.myType1)) return true;
                if (unionType1.myType2.equals(unionType.myType1) && isSubsumedBy(unionType1.myType1, unionType.myType2)) return true;
                if (unionType1.myType2.equals(unionType.myType2) && isSubsumedBy(unionType1.myType1, unionType.myType1)) return true;
                if (unionType1.myType1.equals(unionType.myType1) && isSubsumedBy(unionType1.myType2, unionType.myType2)) return true;
            }
            if (unionType.myType1.equals(type1) || unionType.myType2.equals(type1)) return true;
        }

        if (type1 instanceof RDuckTypeImpl && type2 instanceof RDuckTypeImpl) {
            Collection<Symbol> symbols1 = type1.getMembers(SymbolFilterFactory.EMPTY_FILTER, null);
            Collection<Symbol> symbols2 = type2.getMembers(SymbolFilterFactory.EMPTY_FILTER, null);
            // A duck type with more members than the other cannot be covered, so this exits early
            // before the per-name lookups; for example, duck{x} is covered by duck{x, y}, but
            // duck{x, z} is not.
            if (symbols1.size() > symbols2.size()) return false;

            for (Symbol symbol1 : symbols1) {
                ProgressManager.checkCanceled();
                if (type2.getMemberForName(symbol1.getName(), SymbolFilterFactory.EMPTY_FILTER, null) == null) return false;
            }

            return true;
        }
        
        if (type1 instanceof RIntersectionTypeImpl) {
            RIntersectionTypeImpl intersectionType1 = (RIntersectionTypeImpl) type1;
            if (intersectionType1.containsType(type2)) return true;
        }

        return false;
    }

    @Nullable
    public static Symbol getBirthTypeSymbol(RType type) {
        if (type instanceof RDelegatedType) {
            return getBirthTypeSymbol(((RDelegatedType) type).getOriginalType());
        }
        if (type instanceof RIntersectionType) {
            return getBirthTypeSymbol(((RIntersectionType) type).getType1());
        }
        if (type instanceof RUnionType) {
            return getBirthTypeSymbol(((RUnionType) type).getType1());
        }
        return type instanceof RSymbolType ? ((RSymbolType)type).getSymbol() : null;
    }

    @NotNull
    public static RSymbolBasedTypeComputable createTypeByNameComputable(String typeBirthClassQualifiedName) {
        return new RSymbolBasedTypeComputable() {
            @Override
            @NotNull
            public RType getType(@NotNull Symbol symbol, @Nullable Context context) {
                RType type = RTypeFactory.createTypeByFQN(symbol.getProject(), typeBirthClassQualifiedName);
                // A found FQN type wins; REmptyType from the lookup means the name did not
                // resolve.
                if (type != REmptyType.INSTANCE) return type;
                // unqualified names may denote primitive types
                if (typeBirthClassQualifiedName.indexOf(':') <= -1) {
                    // Only names without a colon reach this point, so "Foo::Bar" never falls back
                    // to primitive types, while an unresolved "Fixnum" may.
                    type = RTypeFactory.createTypeForPrimitiveTypes(symbol.getProject(), typeBirthClassQualifiedName);
                    if (type != null) {
                        return type;
                    }
                }

                return REmptyType.INSTANCE;
            }
        };
    }

    // The always-true condition means every dynamic member is added to the new type.
    public static RDynamicType createDynamicType(final Symbol symbol, final Context context) {
        final RDynamicType dynamicType = new RDynamicType(symbol, context);
        dynamicType.addDynamicMembers(Conditions.<Symbol>alwaysTrue());

        return dynamicType;
    }

    // A computable whose getType ignores its arguments and always answers REmptyType.
    public static RSymbolBasedTypeComputable createEmptyTypeComputable() {
        return new RSymbolBasedTypeComputable() {
            @Override
            public RType getType(@NotNull Symbol symbol, @Nullable Context context) {
                return REmptyType.INSTANCE;
            }
        };
    }

    // Each getType call builds a fresh dynamic type for the given symbol and context, and attaches
    // the captured computable to compute the return types of its members.
    public static RSymbolBasedTypeComputable createDynamicTypeComputable(@NotNull final RSymbolBasedTypeComputable membersReturnTypeComputable) {
        return new RSymbolBasedTypeComputable() {
            @Override
            @NotNull
            public RType getType(@NotNull Symbol symbol, Context context) {
                RDynamicType dynamicType = createDynamicType(symbol, context);
                dynamicType.setMembersReturnTypeComputable(membersReturnTypeComputable);

                return dynamicType;
            }
        };
    }

    /**
     * Returns the type of the expression covering the given element.
     *
     * @param usage usage
     * @return expression type, or null if it is empty or there is no covering expression
     */
    @Nullable
    public static RType getExpressionType(final PsiElement usage) {
        // Unlike most methods here, an empty result is reported as null rather than REmptyType, so
        // callers can test for null alone.
        RubyPsiUtil rubyPsiUtil = RubyPsiUtil.getInstance();

        RExpression expression = rubyPsiUtil.getCoveringExpression(usage);
        if (expression != null) {
            final RType type = expression.getType();
            if (type != REmptyType.INSTANCE) {
                return type;
            }
        }

        return null;
    }

    @Nullable
    public static RType getTypeFromTypedSymbol(PsiElement usage, Symbol symbol) {
        if (symbol instanceof CallableSymbol && usage instanceof RCall) {
            RType callType = ((CallableSymbol) symbol).getCallType((RCall) usage);
            if (callType != null) return callType;
        }

        if (!(symbol instanceof TypedSymbol)) return null;

        return ((TypedSymbol) symbol).getType(SymbolUtil.isClassOrModuleSymbol(symbol.getType()) ? Context.CLASS : Context.INSTANCE);
    }

    @Nullable
    public static RSymbolType extractSymbolType(RType type) {
        if (type instanceof RSymbolType) {
            return (RSymbolType)type;
        }
        if (type instanceof RDelegatedType) {
            return extractSymbolType(((RDelegatedType)type).getOriginalType());
        }
        if (type instanceof RUnionType) {
            RUnionType unionType = (RUnionType) type;
            RSymbolType symbolType = extractSymbolType(unionType.getType1());
            if (symbolType != null) return symbolType;
            return extractSymbolType(unionType.getType2());
        }
        return null;
    }

    @NotNull
    public static RPsiBasedTypeComputable createReceiverTypeComputable() {
        return new RPsiBasedTypeComputable() {
            @Override
            public RType getType(@NotNull final Symbol callSymbol, @NotNull final RExpression expression) {
                if (! (expression instanceof RReference)) {
                    LOG.error("Reference expected for symbol [" + SymbolUtil.getSymbolFullQualifiedName(callSymbol) + "] and expression: " + expression.getText());
                }
                
                return createTypeSameAsReceiver((RReference) expression);
            }
        };
    }

    @NotNull
    public static RPsiBasedTypeComputable createReceiverInstanceTypeComputable() {
        return new RPsiBasedTypeComputable() {
            @Override
            public RType getType(@NotNull final Symbol callSymbol, @NotNull final RExpression expression) {
                if (! (expression instanceof RReference)) {
                    LOG.error("Reference expected for symbol [" + SymbolUtil.getSymbolFullQualifiedName(callSymbol) + "] and expression: " + expression.getText());
                }

                return createTypeSameAsReceiverInstance((RReference) expression);
            }
        };
    }

    // The result is the type of the expression that covers the reference's receiver; a reference
    // without a receiver, or with no covering expression, gives REmptyType.
    public static RType createTypeSameAsReceiver(@NotNull final RReference reference) {
        final RPsiElement rReceiver = reference.getReceiver();
        if (rReceiver != null) {
            final RubyPsiUtil rubyPsiUtil = RubyPsiUtil.getInstance();
            final RExpression expression = rubyPsiUtil.getCoveringExpression(rReceiver);
            if (expression != null) {
                return expression.getType();
            }
        }

        return REmptyType.INSTANCE;
    }

    // A receiver that resolves, through cached resolution, to a class or module symbol yields a
    // type built from that symbol. Otherwise the receiver's inferred type is used, but only when
    // it is a plain symbol type. Unions and other composite types, a missing receiver and a
    // missing covering expression all give REmptyType.
    public static RType createTypeSameAsReceiverInstance(@NotNull final RReference reference) {
        final RPsiElement rReceiver = reference.getReceiver();
        if (rReceiver != null) {
            final RubyPsiUtil rubyPsiUtil = RubyPsiUtil.getInstance();
            final RExpression expression = rubyPsiUtil.getCoveringExpression(rReceiver);
            if (expression != null) {
                final Symbol resolvedSymbol = ResolveUtil.resolveToSymbolWithCaching(rReceiver.getReference());
                if (resolvedSymbol != null && SymbolUtil.isClassOrModuleSymbol(resolvedSymbol.getType())) {
                    return RTypeFactory.createTypeBySymbol(resolvedSymbol, expression);
                }

                final RType type = expression.getType();
                if (type instanceof RSymbolType) {
                    return RTypeFactory.createTypeBySymbol(((RSymbolType)type).getSymbol(), expression);
                }
            }
        }

        return REmptyType.INSTANCE;
    }
    
    // Used with matches(), so the whole call name must equal one of the operators; "<<" and "<=>"
    // do not match.
    private static final Pattern COMPARISON_OPERATOR_PATTERN = Pattern.compile("<|<=|>|>=|!=|==|===");

    // Infers a result type from the call name alone: "<=>" gives a Fixnum instance, any name
    // ending in "?" or equal to a comparison operator gives the boolean type, and "to_a" and
    // "to_s" give Array and String.
    @Nullable
    public static RType extractExplicitTypeFromCallName(Project project, String callName) {
        // known types
        if ("<=>".equals(callName)) return RTypeFactory.createTypeClassName(project, "Fixnum", Context.INSTANCE);

        // boolean
        if (callName.endsWith("?") || COMPARISON_OPERATOR_PATTERN.matcher(callName).matches() ) return RTypeFactory.createBoolType(project);

        // names
        if ("to_a".equals(callName)) return RTypeFactory.createTypeByFQN(project, "Array");
        if ("to_s".equals(callName)) return RTypeFactory.createTypeByFQN(project, "String");

        // Any other name, such as "each", has no type implied by its name, and null is returned.
        return null;
    }
}

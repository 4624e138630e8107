/*
 * Builds RType values for Ruby type inference from project symbols, class names, fully qualified
 * names or operand expressions. Every symbol-based path ends in createTypeBySymbol(Symbol,
 * Context). The name-based entry points first look the symbol up through SymbolUtil, and the
 * PSI-element overload first picks the context from where the usage sits. A failed lookup gives
 * REmptyType.INSTANCE rather than null, except in createTypeForPrimitiveTypes, which returns null
 * for names it does not map. Boolean and "or" results are unions built with RTypeUtil.union.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RArrayType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RRangeType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class RTypeFactory {
    private final static Logger logger = Logger.getInstance(RTypeFactory.class.getName());

    /**
     * Private, so the class is used only through its static methods.
     */
    private RTypeFactory() {
    }

    // create rtype by class name, context taken from usage

    public static RType createTypeClassName(@NotNull final String className, @NotNull final RPsiElement usage) {
        return createTypeBySymbol(SymbolUtil.findSymbol(usage.getProject(), Type.CLASS, className, null), usage);
    }

    // context based method to create rtype by class name

    public static RType createTypeClassName(Project project, @NotNull final String className, @NotNull final Context context) {
        return createTypeBySymbol(SymbolUtil.findSymbol(project, Type.CLASS, className, null), context);
    }

    // create type based on symbol data

    public static RType createTypeBySymbol(@Nullable Symbol symbol, @NotNull RPsiElement element) {
        if (symbol == null) return REmptyType.INSTANCE;
        final RContainer container = element.getParentContainer();
        // A usage inside an instance method (not a singleton method), whose enclosing container is
        // a class that RContainerUtil.isInheritor reports as inheriting from the symbol's full
        // path, builds the type with INSTANCE_PROTECTED. For example, a usage in a method of class
        // B < A asking for A gets that context. Every other usage gets plain INSTANCE.
        if (container instanceof RMethod && !(container instanceof RSingletonMethod) && container.getParentContainer() instanceof RClass &&
                RContainerUtil.isInheritor((RClass) container.getParentContainer(), SymbolUtil.getSymbolFullPath(symbol)))
            return createTypeBySymbol(symbol, Context.INSTANCE_PROTECTED);
        return createTypeBySymbol(symbol, Context.INSTANCE);
    }

    @NotNull
    public static RType createTypeBySymbol(@Nullable Symbol symbol, @NotNull Context context) {
        if (symbol == null) return REmptyType.INSTANCE;

        // A TypedSymbol computes its own type for the context, so the kind-based rules below are
        // skipped for it.
        if (symbol instanceof TypedSymbol) return ((TypedSymbol) symbol).getType(context);

        final Type type = symbol.getType();

        // Method-like symbols yield an empty type here, and the message is built only when debug
        // logging is on.
        if (Types.METHODS_LIKE.contains(type)) {
            if (logger.isDebugEnabled())
                logger.debug("Method like symbol isn't expected here. It should be processed earlier. Symbol [" + symbol.getType() + "] fqn : " + SymbolUtil.getSymbolFullQualifiedName(symbol));
            return REmptyType.INSTANCE;
        }

        // Constants and global variables take the type inferred from a usage access on their PSI
        // element. If that element is not an RPsiElement, control falls through to the checks
        // below.
        if (type == Type.CONSTANT || type == Type.GLOBAL_VARIABLE) {
            final PsiElement psiElement = symbol.getPsiElement();
            if (psiElement instanceof RPsiElement)
                return RTypeUtil.getUsageType(UsageAnalyzer.createUsageAccess((RPsiElement) psiElement));
        } else if (type == Type.CLASS) {
            // Array and Range, matched by short name only, become collection types whose element
            // type is empty. Other classes continue to the check below.
            if ("Array".equals(symbol.getName())) {
                return new RArrayType(symbol.getProject(), REmptyType.INSTANCE);
            } else if ("Range".equals(symbol.getName())) {
                return new RRangeType(symbol.getProject(), REmptyType.INSTANCE);
            }
        }


        // Modules, classes and files become symbol types bound to the given context. Any other
        // kind ends as the empty type.
        if (Types.MODULE_OR_CLASS_OR_FILE.contains(type)) {
            return RSymbolTypeImpl.create(symbol, context);
        }

        return REmptyType.INSTANCE;
    }

    @NotNull
    public static RType createBoolType(Project project) {
        // The result is the union of the TrueClass and FalseClass instance types. If either class
        // is not found, its part of the union is REmptyType.
        return RTypeUtil.union(createTypeBySymbol(SymbolUtil.findSymbol(project, Type.CLASS, "TrueClass", null), Context.INSTANCE),
                createTypeBySymbol(SymbolUtil.findSymbol(project, Type.CLASS, "FalseClass", null), Context.INSTANCE));
    }

    @NotNull
    public static RType createOrType(RPsiElement leftOperand, RPsiElement rightOperand) {
        // A left operand that is not an expression counts as empty. A right operand that is not an
        // expression leaves just the left type, so `a || b` with only `a` an expression yields a's
        // type.
        final RType leftType = leftOperand instanceof RExpression ? ((RExpression) leftOperand).getType() : REmptyType.INSTANCE;
        if (!(rightOperand instanceof RExpression)) return leftType;
        return RTypeUtil.union(leftType, ((RExpression) rightOperand).getType());
    }

    @NotNull
    public static RType createTypeByFQN(Project project, String fqn) {
        return createTypeByFQN(project, fqn, Context.INSTANCE);
    }

    @NotNull
    public static RType createTypeByFQN(Project project, String fqn, Context context) {
        // The fully qualified name is resolved to a class or module. A miss is logged only when
        // the application runs in internal mode, and the empty type is returned.
        final Symbol symbol = SymbolUtil.findClassOrModule(project, fqn);
        if (symbol == null) {
            if (ApplicationManager.getApplication().isInternal()) logger.info("Cannot create type by fqn: " + fqn);
            return REmptyType.INSTANCE;
        }
        return createTypeBySymbol(symbol, context);
    }

    // check simple types

    @Nullable
    static RType createTypeForPrimitiveTypes(Project project, String typeName) {
        // Names are compared case-insensitively: "Numeric", "Integer" and "int" all map to Fixnum,
        // "str" maps to String, and the three boolean spellings map to the TrueClass/FalseClass
        // union. Any other name returns null, meaning there is no primitive mapping.
        if ("Numeric".equalsIgnoreCase(typeName) || "Integer".equalsIgnoreCase(typeName) || "int".equalsIgnoreCase(typeName)) {
            return createTypeBySymbol(SymbolUtil.findSymbol(project, Type.CLASS, "Fixnum", null), Context.INSTANCE);
        } else if ("str".equalsIgnoreCase(typeName)) {
            return createTypeBySymbol(SymbolUtil.findSymbol(project, Type.CLASS, "String", null), Context.INSTANCE);
        } else if ("TrueClass".equalsIgnoreCase(typeName) || "FalseClass".equalsIgnoreCase(typeName) || "Boolean".equalsIgnoreCase(typeName)) {
            return RTypeFactory.createBoolType(project);
        }
        return null;
    }

    public static RType createNotTypedObjectSymbolType(Project project) {
        final RType type = createTypeByFQN(project, "Object");
        // The typed flag is cleared only on an RSymbolTypeImpl. An empty type, returned when
        // Object is not found, is passed back unchanged.
        if (type instanceof RSymbolTypeImpl) ((RSymbolTypeImpl) type).setTyped(false);
        return type;
    }
}

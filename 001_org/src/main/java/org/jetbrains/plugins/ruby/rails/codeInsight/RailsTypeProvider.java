/*
 * Infers Ruby types for Rails code, so the IDE knows what ActiveRecord calls, Rails model
 * attributes, named scopes, associations and Rails routing blocks return. createTypeBySymbol tries
 * a fixed chain of Rails type factories for a resolved symbol. createTypeByRExpression sorts an
 * expression by its shape and passes method-name identifiers to createTypeForIdentifier. That
 * method checks the name against four pairs of method-name and module sets through
 * createTypeForModuleMethod, then looks for attribute readers and named scopes, and finally falls
 * back to associations. Receiver types come from getReceiverOrContainerType, and the class holds
 * no mutable state, only constant sets.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.AbstractRubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RAbstractCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RailsTypeProvider extends AbstractRubyTypeProvider {

    /**
     * Tries the factories in a fixed order and returns the first non-null result. The
     * string-inquirer check runs before the module check, so it still applies to symbols without a
     * module. Every later factory needs a module, and the last one builds an application type from
     * the symbol's fully qualified name only when the module belongs to a Rails app.
     */
    @Override
    @Nullable
    public RType createTypeBySymbol(Symbol symbol, Context context) {
        RType result = RailsTypeUtil.createStringInquirerType(symbol, context);
        if (result != null) {
            return result;
        }

        // Later factories and RailsApp.fromModule all need a module, so a symbol without one gets
        // no Rails type here.
        if (symbol.getModule() == null) {
            return null;
        }

        result = ActiveRecordType.createActiveRecordType(symbol, context);
        if (result != null) {
            return result;
        }

        result = RailsTypeUtil.createActionMailerType(symbol, context);
        if (result != null) {
            return result;
        }

        final RailsApp railsApp = RailsApp.fromModule(symbol.getModule());
        if (railsApp != null) {
            return RailsTypeUtil.createApplicationType(railsApp.getProject(), railsApp.getProjectName(),
                    SymbolUtil.getSymbolFullQualifiedName(symbol));
        }
        return null;
    }

    @Override
    public RType createTypeByRExpression(@NotNull final RExpression expression) {
        // Expressions outside a Rails app get no Rails type at all, which leaves them to other
        // providers.
        final RailsApp rm = RailsApp.fromPsiElement(expression);

        if (rm == null) {
            return null;
        }

        return createTypeForCommand(expression, rm);
    }

    /**
     * Checks run in order: bare identifier, call, dot reference, colon reference. Only the call
     * branch passes arguments on, because finder return types can depend on them.
     */
    @Nullable
    private static RType createTypeForCommand(@NotNull final RExpression expression, @NotNull RailsApp app) {
        // A bare identifier that is neither a parameter nor a local variable is read as a call
        // with no arguments, so params is null.
        if (((expression instanceof RIdentifier)) &&
                (!((RIdentifier) expression).isParameterDeclaration()) &&
                (!((RIdentifier) expression).isLocalVariable())) {
            return createTypeForIdentifier((RIdentifier) expression, null);
        }

        final Project project = expression.getProject();

        if (expression instanceof RCall) {
            final RCall call = (RCall) expression;
            final RubyCallType callType = call.getCallType();
            // Attribute, string, integer and float call types return a schema type at once,
            // without looking at the command.
            if (isValueCallType(callType)) {
                return RailsTypeUtil.getActiveResourceSchemaType(project, callType);
            }
            // The command is either a plain identifier or a reference whose value is the method
            // name. For example, in User.where(...) the command is the reference User.where, and
            // its value is the identifier where, which goes on with the call's arguments.
            PsiElement command = ((RCall) expression).getPsiCommand();
            if (command instanceof RIdentifier) {
                return createTypeForIdentifier((RIdentifier) command, call.getArguments());
            }
            if (command instanceof RReference) {
                final RPsiElement cValue = ((RReference) command).getValue();
                if (cValue instanceof RIdentifier) {
                    return createTypeForIdentifier((RIdentifier) cValue, call.getArguments());
                }
            }
        }

        // Covers calls written without parentheses or arguments, such as User.first, where the
        // method name is the reference's value.
        if (expression instanceof RDotReference) {
            final RPsiElement value = ((RDotReference) expression).getValue();
            if (value instanceof RIdentifier) {
                return createTypeForIdentifier((RIdentifier) value, null);
            }
        }
        // A constant path such as Foo::Bar is turned into an application type from its source
        // text.
        if (expression instanceof RColonReference) {
            return RailsTypeUtil.createApplicationType(project, app.getProjectName(), expression.getText());
        }
        return null;
    }

    /**
     * These call types mark plain value attributes, which resolve to a schema type instead of a
     * model or relation type.
     */
    private static boolean isValueCallType(RubyCallType callType) {
        return callType == RailsCallTypeProvider.ATTRIBUTE_CALL ||
                callType == RailsCallTypeProvider.STRING_CALL ||
                callType == RailsCallTypeProvider.INTEGER_CALL ||
                callType == RailsCallTypeProvider.FLOAT_CALL;
    }

    /**
     * Both named-scope call types lead to the relation type of the model that declares the scope.
     */
    private static boolean isNamedScopeCall(RubyCallType callType) {
        return     callType == RailsCallTypeProvider.NAMED_SCOPE_CALL
                || callType == RailsCallTypeProvider.NAMED_SCOPE3_CALL;
    }

    public static final String ACTIVE_RECORD_RELATION = "ActiveRecord::Relation";
    public static final String ACTIVE_RECORD_SCOPING = "ActiveRecord::Scoping::Named::ClassMethods";
    public static final String ACTIVE_RECORD_QUERYING = "ActiveRecord::Querying";
    public static final String ACTIVE_RECORD_CORE_CLASS_METHODS = "ActiveRecord::Core::ClassMethods";
    public static final String ACTIVE_RECORD_DEPRECATED_FINDERS = "ActiveRecord::DeprecatedFinders";

    /**
     * Each method-name set is paired with a module set, and a name counts only when the resolved
     * method belongs to one of the paired modules. "all" is in both this set and ACTIVE_SCOPINGS.
     * Scoping is checked first, so "all" resolved in a scoping module gives a relation type, and
     * otherwise it falls through to the finder check.
     */
    public static final Set<String> ACTIVE_RECORD_FINDERS = new HashSet<String>(Arrays.asList(
        "find", "first", "last", "all"
    ));

    public static final Set<String> ACTIVE_RECORD_FINDERS_MODULES = new HashSet<String>(Arrays.asList(
            "ActiveRecord::Base",
            ACTIVE_RECORD_QUERYING,
            ACTIVE_RECORD_CORE_CLASS_METHODS,
            ACTIVE_RECORD_DEPRECATED_FINDERS
    ));

    public static final Set<String> ACTIVE_CALCULATIONS = new HashSet<String>(Arrays.asList(
        "average", "count", "maximum", "minimum", "sum", "calculate"
    ));

    public static final Set<String> ACTIVE_CALCULATIONS_MODULES = new HashSet<String>(Arrays.asList(
            "ActiveRecord::Base",
            "ActiveRecord::Calculations",
            "ActiveRecord::Calculations::ClassMethods",
            ACTIVE_RECORD_QUERYING
    ));

    /**
     * Query-building methods, whose result is a relation that can be chained further, e.g.
     * User.where(...).order(...).
     */
    public static final Set<String> ACTIVE_RELATIONS = new HashSet<String>(Arrays.asList(
        "where", "having", "select", "group", "order", "limit", "offset", "joins", "includes", "lock", "readonly", "from"
    ));
    public static final Set<String> ACTIVE_RELATIONS_MODULES = new HashSet<String>(Arrays.asList(
        "ActiveRecord::Base",
        ACTIVE_RECORD_RELATION,
        ACTIVE_RECORD_QUERYING,
        "ActiveRecord::QueryMethods",
        ACTIVE_RECORD_CORE_CLASS_METHODS
    ));

    public static final Set<String> ACTIVE_SCOPINGS = new HashSet<String>(Arrays.asList(
            "all"
    ));
    public static final Set<String> ACTIVE_SCOPING_MODULES = new HashSet<String>(Arrays.asList(
            ACTIVE_RECORD_SCOPING,
            ACTIVE_RECORD_DEPRECATED_FINDERS));

    /**
     * The lookups run in a set order: scoping, finders, calculations, relations, attribute
     * readers, named scopes, associations. The first match wins, so moving a check changes the
     * result for names found in more than one set, such as "all".
     */
    @Nullable
    private static RType createTypeForIdentifier(
            final RIdentifier identifier,
            @Nullable final List<RPsiElement> params) {
        final String command = identifier.getName();
        final RType scopingReturnType = createTypeForModuleMethod(
                identifier, command, ACTIVE_SCOPINGS, ACTIVE_SCOPING_MODULES,
            new Function<Symbol, RType>() {
                @Override
                public RType fun(Symbol symbol) {
                    return RailsTypeUtil.getActiveRelationReturnType(symbol);
                }
            }
        );
        if (scopingReturnType != null) {
            return scopingReturnType;
        }

        final RType findersReturnType = createTypeForModuleMethod(
                identifier, command, ACTIVE_RECORD_FINDERS, ACTIVE_RECORD_FINDERS_MODULES,
                new Function<Symbol, RType>() {
                    @Override
                    public RType fun(Symbol symbol) {
                        return RailsTypeUtil.getActiveRecordFindReturnType(symbol, command, params);
                    }
                }
        );
        if (findersReturnType != null) {
            return findersReturnType;
        }

        final RType calculationsReturnType = createTypeForModuleMethod(
                identifier, command, ACTIVE_CALCULATIONS, ACTIVE_CALCULATIONS_MODULES,
                new Function<Symbol, RType>() {
                    @Override
                    public RType fun(Symbol symbol) {
                        return RailsTypeUtil.getActiveRecordCalculationReturnType(symbol, command, identifier);
                    }
                }
        );
        if (calculationsReturnType != null) {
            return calculationsReturnType;
        }

        final RType relationsReturnType = createTypeForModuleMethod(
                identifier, command, ACTIVE_RELATIONS, ACTIVE_RELATIONS_MODULES,
                new Function<Symbol, RType>() {
                    @Override
                    public RType fun(Symbol symbol) {
                        return RailsTypeUtil.getActiveRelationReturnType(symbol);
                    }
                }
        );
        if (relationsReturnType != null) {
            return relationsReturnType;
        }

        // The receiver type is found again here because none of the table lookups matched, and the
        // reader checks below need the symbol it was inferred from.
        final RType haveBirthCondition = getReceiverOrContainerType(identifier);
        final Symbol haveBirthSymbol = RTypeUtil.getBirthTypeSymbol(haveBirthCondition);
        if (command != null && haveBirthSymbol != null) {
            // An instance field reader declared by an attribute-like call (a value call type)
            // gives the schema type of that call.
            final Symbol symbol = haveBirthSymbol.getChildren().getSymbolByNameAndType(
                    command, Type.FIELD_READER, identifier);
            if (symbol != null) {
                final PsiElement presentation = symbol.getPsiElement();
                if (presentation instanceof RCall) {
                    RubyCallType callType = ((RCall) presentation).getCallType();
                    if (isValueCallType(callType)) {
                        return RailsTypeUtil.getActiveResourceSchemaType(presentation.getProject(), callType);
                    }
                }
            }
            // A class-level reader declared by a named scope call makes the identifier a scope, so
            // the model's relation type is returned.
            final Symbol scopeSymbol = haveBirthSymbol.getChildren().getSymbolByNameAndType(
                    command, Type.CLASS_FIELD_READER, identifier);
            if (scopeSymbol != null) {
                final PsiElement presentation = scopeSymbol.getPsiElement();
                if (presentation instanceof RCall) {
                    RubyCallType callType = ((RCall) presentation).getCallType();
                    if (isNamedScopeCall(callType)) {
                        return RailsTypeUtil.getActiveRelationReturnType(haveBirthSymbol);
                    }
                }
            }
        }
        // haveBirthSymbol may be null here, for example when the receiver type could not be
        // inferred; the association helper gets it as it is.
        return AssociationsUtil.createAssociationTypeFromIdentifier(identifier, haveBirthSymbol);
    }

    /**
     * Returns null unless the name is in classMethods, the receiver resolves to an ActiveRecord
     * class, the identifier is the method part of its reference, and the resolved method's module
     * is in modules. Only then is typeFunction applied to the model symbol.
     */
    @Nullable
    private static RType createTypeForModuleMethod(
            final RIdentifier identifier, final String command,
            final Set<String> classMethods, final Set<String> modules,
            final Function<Symbol, RType> typeFunction) {
        // The cheap name test comes first, so type inference and resolution run only for known
        // method names.
        if (!classMethods.contains(command)) {
            return null;
        }
        final RType haveBirthCondition = getReceiverOrContainerType(identifier);
        Symbol haveBirthSymbol = RTypeUtil.getBirthTypeSymbol(haveBirthCondition);
        final String fqn = haveBirthSymbol != null ?
                SymbolUtil.getSymbolFullQualifiedName(haveBirthSymbol) : null;
        // Handle calls like User.where(...).active
        if (haveBirthCondition instanceof RAbstractCollectionType && ACTIVE_RECORD_RELATION.equals(fqn)) {
            haveBirthSymbol = RTypeUtil.getBirthTypeSymbol(((RAbstractCollectionType) haveBirthCondition).getItemType());
        }
        if (ActiveRecordModel.isActiveRecordClass(haveBirthSymbol)) {
            // Guards against the identifier being the receiver rather than the method name; in
            // User.where only where passes.
            final RReferenceBase callReference = (RReferenceBase) PsiTreeUtil.getParentOfType(identifier, RReferenceBase.class);
            if (callReference != null && identifier == callReference.getValue()) {
                final Symbol referencedSymbol = ResolveUtil.resolveToSymbolWithCaching(callReference.getReference());
                // The method must resolve into one of the paired modules, e.g. where defined in
                // ActiveRecord::QueryMethods. A same-named method defined elsewhere does not
                // match.
                String containerModuleName = SymbolUtil.getModuleName(referencedSymbol);
                if (containerModuleName != null && modules.contains(containerModuleName)) {
                    return typeFunction.fun(haveBirthSymbol);
                }
            }
        }
        return null;
    }

    private static final String WITH_OPTIONS_METHOD = "with_options";
    private static final String OBJECT_WITH_OPTIONS = "Object.with_options";
    private static final String DRAW_METHOD = "draw";
    private static final String ROUTES_DRAW_METHOD = "ActionController::Routing::Routes.draw";

    /**
     * Infers the block parameter type for {@code with_options} and routes {@code draw} blocks.
     */
    @Override
    public RType getBlockParameterType(RPsiElement caller, RPsiElement parent) {
        if (parent instanceof RBlockCall) {
            // Using the command rather than the whole call keeps arguments out of the text that is
            // matched below.
            PsiElement callName = ((RBlockCall) parent).getCall();
            if (callName instanceof RCall) {
                callName = ((RCall) callName).getPsiCommand();
            }
            String callNameText = callName.getText();
            // The suffix test is only a quick filter, and resolving to Object.with_options
            // confirms the match.
            if (callNameText.endsWith(WITH_OPTIONS_METHOD)) {
                final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(callName.getReference());
                if (symbol != null && OBJECT_WITH_OPTIONS.equals(SymbolUtil.getSymbolFullQualifiedName(symbol))) {
                    // The block parameter takes the explicit receiver's type. With no receiver,
                    // the type of the enclosing class or module is used instead.
                    RPsiElement receiver = callName instanceof RReference ? ((RReference) callName).getReceiver() : null;
                    if (receiver instanceof RExpression) {
                        return ((RExpression) receiver).getType();
                    }
                    receiver = RubyPsiUtil.getInstance().getContainingRClassOrModule(callName);
                    return receiver != null
                            ? ((RExpression) receiver).getType()
                            : null;
                }
            } else if (callNameText.endsWith(DRAW_METHOD)) {
                // The app name is only needed for the newer routes form checked in the else
                // branch.
                final Module module = ModuleUtilCore.findModuleForPsiElement(parent);
                final RailsApp app = RailsApp.fromModule(module);
                final String appName = app != null ? app.getProjectName() : null;
                // Routing text that matches exactly gets the RouteSet Mapper type, and any other
                // text ending in draw is checked against the application's routes form.
                if (callNameText.equals(ROUTES_DRAW_METHOD)) {
                    return RTypeFactory.createTypeByFQN(parent.getProject(), "ActionController::Routing::RouteSet::Mapper");
                }
                else {
                    if (appName != null) {
                        // With app name Blog, the expected text is Blog, then the tCOLON2 token
                        // type's text, then Application.routes.draw. Only an exact match gets the
                        // DeprecatedMapper type.
                        String routesDrawName = appName + RubyTokenTypes.tCOLON2.toString() + "Application" + ".routes." + DRAW_METHOD;
                        if (callNameText.equals(routesDrawName)) {
                            return RTypeFactory.createTypeByFQN(parent.getProject(), "ActionDispatch::Routing::DeprecatedMapper");
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the receiver's type when the identifier is the method part of its enclosing
     * reference. Otherwise it returns the symbol type of the enclosing class or module, so a
     * receiver-less call inside a model class is typed against that class. It returns null when
     * neither applies.
     */
    @Nullable
    private static RType getReceiverOrContainerType(RIdentifier identifier) {
        final RReferenceBase callReference = (RReferenceBase) PsiTreeUtil.getParentOfType(identifier, RReferenceBase.class);
        if (callReference != null && identifier == callReference.getValue()) {
            RPsiElement receiver = callReference.getReceiver();
            if (receiver instanceof RExpression) {
                return ((RExpression) receiver).getType();
            }
        }
        final PsiElement rContainer = PsiTreeUtil.getParentOfType(identifier, new Class[]{
                RClass.class, RModule.class});
        if (rContainer != null) {
            // getOriginalElement maps a completion-time copy back to the real file element, so the
            // container's symbol resolves during completion too.
            final Symbol symbol = SymbolUtil.getSymbolByContainer(CompletionUtil.getOriginalElement((RContainer) rContainer));
            return symbol != null
                    ? new RSymbolTypeImpl(symbol, Context.getContext(identifier))
                    : null;
        }
        return null;
    }
}

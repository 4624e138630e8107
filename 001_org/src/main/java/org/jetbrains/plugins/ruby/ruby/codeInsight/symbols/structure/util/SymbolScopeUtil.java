package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.hash.HashSet;

import gnu.trove.TObjectIntHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolDelegateProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ScopeSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolContainerUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludeExtendIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;

/**
 * Iterator through symbols hierarchy.
 */
public class SymbolScopeUtil {

    /**
     * Messages are guarded by isDebugEnabled but written at info level.
     */
    private static final Logger LOG = Logger.getInstance(SymbolScopeUtil.class);

    private SymbolScopeUtil() {
    }

    public static boolean processSymbolChildren(@NotNull final Symbol symbol, final Context context, final SymbolProcessor processor) {
        // The recursion key is the FQN for scope symbols, so two Symbol objects for the same class
        // share one guard. All top-level symbols share the key Type.FILE, so a top-level walk
        // started while another is running is blocked.
        final Object key = symbol instanceof ScopeSymbol ? ((ScopeSymbol) symbol).getFQN() : symbol instanceof TopLevelSymbol ? Type.FILE : symbol;
        // RecursionManager returns null when the key is already being computed on this thread;
        // that case counts as "not stopped" below.
        final Boolean result = (Boolean) RecursionManager.doPreventingRecursion(key, true, new Computable<Boolean>() {
            public Boolean compute() {
                // A fresh visit map is created for each outer call, so separate lookups never
                // share visited state.
                final TObjectIntHashMap<Symbol> map = new TObjectIntHashMap<Symbol>();
                return processSymbolHierarchy(symbol, context, processor, map);
            }
        });
        return result == null ? true : result;
    }

    /**
     * Symbol and it super classes/module hierarchy
     *
     * @param symbol    starting symbol
     * @param context   context
     * @param processor processor. Symbol - content.
     */
    private static boolean processSymbolHierarchy(final Symbol symbol, final Context context,
                                                  final SymbolProcessor processor, final TObjectIntHashMap<Symbol> processed) {
        // Lets the IDE cancel a long walk by throwing ProcessCanceledException.
        ProgressManager.checkCanceled();
        if (!processSymbol(symbol, context, processor, processed)) return false;
        final Project project = symbol.getProject();
        // This context is computed once and reused for both the Object class and the top-level
        // scope.
        final Context implicitSuperclassContext = context.implicitSuperclass(symbol);
        final Type type = symbol.getType();
        // With class access, a class receiver also sees the instance methods of the Ruby Class
        // class, and a module receiver sees those of Module. For that reason they are processed
        // with Context.INSTANCE.
        if (context.getAccess().acceptClass() && (type == Type.MODULE || type == Type.CLASS)) {
            final String parent = type == Type.CLASS ? "Class" : "Module";
            final Symbol classSymbol = SymbolUtil.findSymbol(project, Type.CLASS, parent, null);
            if (classSymbol != null && !processSymbol(classSymbol, Context.INSTANCE, processor, processed)) return false;
        }
        //Object superClass
        if (type == Type.CLASS || type == Type.MODULE || type == Type.FILE) {
            final Symbol superClassSymbol = SymbolUtil.findSymbol(project, Type.CLASS, "Object", null);
            final SymbolProcessor unwrapProcessor = unwrapProcessor(processor);
            // The hierarchy processor is told about the Object edge before Object's contents are
            // processed. If it returns false, Object is never walked.
            if (superClassSymbol != null && unwrapProcessor instanceof SymbolHierarchyProcessor) {
                if (!((SymbolHierarchyProcessor) unwrapProcessor).processSuperClassSymbol(symbol, superClassSymbol, implicitSuperclassContext)) return false;
            }
            if (superClassSymbol != null && !processSymbol(superClassSymbol, implicitSuperclassContext, processor, processed)) return false;
        }

        // The file scope at the invocation point is walked last. It is skipped when there is no
        // invocation point, or when the symbol is itself a file, since processSymbol already
        // walked that as a TopLevelSymbol.
        PsiElement invocationPoint = processor.getInvocationPoint();
        //Symbol scope
        return invocationPoint == null || type == Type.FILE ||
                processSymbol(new TopLevelSymbol(symbol.getProject(), RubyPsiUtil.getInstance().getRFile(invocationPoint)), implicitSuperclassContext, processor, processed);
    }

    private static boolean processSymbol(final Symbol symbol, final Context context,
                                         final SymbolProcessor processor, final TObjectIntHashMap<Symbol> processed) {
        ProgressManager.checkCanceled();
        // A null symbol means an unresolved lookup and is treated as "nothing to process", so
        // callers can pass lookup results without checking them.
        if (symbol == null) return true;
        if (isAlreadyProcessed(symbol, processed, context)) {
            return true;
        }
        if (LOG.isDebugEnabled())
            LOG.info("Processing symbol: " + symbol);
        // Any symbol of type FILE is assumed to be a TopLevelSymbol; the cast would fail
        // otherwise.
        if (symbol.getType() == Type.FILE) {
            return TopLevelSymbolScopeUtil.processTopLevelSymbolWithCaching((TopLevelSymbol) symbol, context, processor, processed);
        }

        final String name = processor.getName();
        PsiElement psiElement = symbol.getPsiElement();
        // The cache is used only when the processor looks for one specific name and the symbol's
        // PSI belongs to no project module, i.e. library or SDK code.
        if (name != null && psiElement != null && ModuleUtilCore.findModuleForPsiElement(psiElement) == null) {
            final RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(symbol.getProject());
            final Pair<Symbol, Context> cachedResult = cache.getMatchedSymbolByName(null, symbol, context, name);
            // A cached match is offered first. If the processor accepts it and stops, the walk
            // ends here; if it keeps going, the full walk below still runs.
            if (cachedResult != null) {
                if (!processor.process(cachedResult.first, cachedResult.second)) {
                    if (LOG.isDebugEnabled())
                        LOG.info("Cache HIT for symbol lookup \"" + name + "\" in " + symbol);
                    return false;
                }
            }
            // A name already recorded as missing for this symbol and context is skipped without
            // walking.
            if (cache.isNotFound(null, symbol, context, name)) {
                return true;
            }

            // The rest of the walk goes through this wrapper, which is built around the original
            // processor, the scope symbol and the cache.
            final SymbolCachingProcessor cachingProcessor = new SymbolCachingProcessor(
                    processor, symbol, null, cache, context);
            final boolean result = processSymbolScopeRec(symbol, context, cachingProcessor, processed);

            // True means the whole walk finished without the processor stopping, so no match was
            // found. The name is then recorded as not found for this symbol and context.
            if (result) {
                cache.registerNotFoundName(null, symbol, context, name);
            }

            return result;
        }

        return processSymbolScopeRec(symbol, context, processor, processed);
    }

    /**
     * Processes the symbol's own children, its mixins and its superclasses.
     */
    static boolean processSymbolScopeRec(final Symbol symbol, final Context context,
                                         final SymbolProcessor symbolProcessor,
                                         final TObjectIntHashMap<Symbol> processed) {
        // The symbol is marked before any recursion, so cycles end. The bit is 1 << access
        // ordinal: for example, a mask of 0b001 visited with ordinal 1 becomes 0b011.
        processed.put(symbol, processed.get(symbol) | (1 << context.getAccess().ordinal()));
        final PsiElement invocationPoint = symbolProcessor.getInvocationPoint();

        //Symbols from instance method references
        if (context.getAccess().acceptInstance()) {
            // The lookup may return null; processSymbol accepts that.
            final Symbol instanceMethods = symbol.getChildren().getSymbolByNameAndType("InstanceMethods", Type.MODULE, invocationPoint);
            if (!processSymbol(instanceMethods, context.includeContext(symbol, instanceMethods), symbolProcessor, processed)) return false;
        }

        //Symbols from class methods references
        if (context.getAccess().acceptClass()) {
            // ClassMethods is walked as if extended into the symbol, so its instance methods act
            // as class methods.
            final Context childContext = context.extendContext(symbol);
            final Symbol classMethods = symbol.getChildren().getSymbolByNameAndType("ClassMethods", Type.MODULE, invocationPoint);
            if (classMethods != null && !processSymbol(classMethods, childContext, symbolProcessor, processed)) return false;
        }

        // Superclasses are only collected during the child walk and processed at the end, so the
        // symbol's own members and mixins come before inherited ones. The set also drops duplicate
        // superclass entries.
        Set<Object> superclassesToProcess = new HashSet<Object>();
        final Children children = symbol.getChildren();
        if (!children.processChildren(new SymbolPsiProcessor() {
            public boolean processSuperClass(Symbol symbol, RClass rClass, Object superClassFqn) {
                superclassesToProcess.add(superClassFqn);
                return true;
            }

            // A singleton-class body contributes only under class access outside an include/extend
            // context. Passing false means only extend calls inside it are followed.
            public boolean processSelfObjectClass(Symbol symbol, RObjectClass objectClass) {
                if (context.getAccess().acceptClass() && !context.isIncludeExtend()) {
                    return processElementChildren(symbol, objectClass, symbolProcessor, context, false);
                }
                return true;
            }

            public String getName() {
                return symbolProcessor.getName();
            }

            // Include and extend calls in the body share the outer visit map, so a module reached
            // twice is walked once per access kind.
            public boolean processIncludeOrExtend(Symbol symbol, RCall call) {
                return processIncludeExtend(symbolProcessor, symbol, call, context, processed);
            }

            public boolean process(Symbol symbol) {
                return symbolProcessor.process(symbol, context);
            }
        }, invocationPoint)) return false;

        final Project project = symbol.getProject();

        //Scope by implicit and indexed include/extend
        if (!processImplicitIncludesExtendsSuperclasses(project, symbol, context, symbolProcessor, processed)) return false;

        //Scope by superclass, superclassIncludes
        final Context superContext = context.superclassContext(symbol);
        // Implicit superclasses are walked before the declared ones collected above.
        if (symbol instanceof SymbolWithImplicitMixins) {
            for (Symbol superClass : ((SymbolWithImplicitMixins) symbol).getImplicitSuperClasses()) {
                if (!processSymbol(superClass, superContext, symbolProcessor, processed)) return false;
            }
        }
        // The set has no defined order, so when a symbol has several superclass entries their
        // processing order is not fixed.
        for (Object superClass : superclassesToProcess) {
            if (!processSuperclassSymbols(project, symbolProcessor, symbol, superClass, context, processed)) return false;
        }
        return true;
    }

    /**
     * Walks only the own children of a given PSI element, such as an anonymous module or a
     * singleton-class body. The include flag chooses whether include calls or extend calls inside
     * it are followed. Each nested call starts a new visit map, so it does not see which symbols
     * the outer walk has already covered.
     */
    private static boolean processElementChildren(Symbol symbol, final PsiElement element, final SymbolProcessor processor, final Context context, final boolean include) {
        return SymbolContainerUtil.processOwnChildren(element, new SymbolPsiProcessor() {
            public String getName() {
                return processor.getName();
            }

            public boolean process(Symbol symbol) {
                return processor.process(symbol, context);
            }

            public boolean processIncludeOrExtend(Symbol symbol, RCall call) {
                if (include ? RubyCallTypes.isIncludeCall(call) : RubyCallTypes.isExtendCall(call)) {
                    return SymbolScopeUtil.processIncludeExtend(processor, symbol, call, context, new TObjectIntHashMap<Symbol>());
                }
                return true;
            }
        }, symbol, processor.getInvocationPoint());
    }

    /**
     * The order is: implicit includes, then indexed include calls, then, only under class access,
     * implicit extends and indexed extend calls.
     */
    static boolean processImplicitIncludesExtendsSuperclasses(Project project, Symbol symbol, Context context, SymbolProcessor symbolProcessor, TObjectIntHashMap<Symbol> processed) {
        if (symbol instanceof SymbolWithImplicitMixins) {
            for (Symbol included : ((SymbolWithImplicitMixins) symbol).getImplicitIncludes()) {
                if (!processSymbol(included, context.includeContext(symbol, included), symbolProcessor, processed)) return false;
            }
        }

        // Indexed calls are checked only for ClassModuleSymbol, because processIncludeExtendCalls
        // casts the symbol to read its FQN.
        if (symbol instanceof ClassModuleSymbol) {
            if (!processIncludeExtendCalls(project, symbol, symbolProcessor, processed, RubyIncludeExtendCallTypes.INCLUDE_CALL, context)) return false;
        }

        if (context.getAccess().acceptClass()) {
            final Context extendContext = context.extendContext(symbol);
            if (symbol instanceof SymbolWithImplicitMixins) {
                for (Symbol extended : ((SymbolWithImplicitMixins) symbol).getImplicitExtends()) {
                    if (!processSymbol(extended, extendContext, symbolProcessor, processed)) return false;
                }
            }
            if (symbol instanceof ClassModuleSymbol) {
                if (!processIncludeExtendCalls(project, symbol, symbolProcessor, processed, RubyIncludeExtendCallTypes.EXTEND_CALL, context)) return false;
            }
        }
        return true;
    }

    private static boolean processIncludeExtendCalls(Project project, Symbol symbol, SymbolProcessor symbolProcessor, TObjectIntHashMap<Symbol> processed,
                                                     RubyCallType callType, Context context) {
        //from index
        final List<String> symbolFQN = ((ClassModuleSymbol) symbol).getFQN();
        // The index is searched by short name across all scopes. Each call is then kept only if it
        // has the right kind and its command's FQN equals the symbol's FQN, so a same-named class
        // in another namespace is skipped.
        for (RCall call : RubyIncludeExtendIndex.find(project, symbol.getName(), GlobalSearchScope.allScope(project))) {
            if (callType == RubyIncludeExtendCallTypes.INCLUDE_CALL && !RubyCallTypes.isIncludeCall(call)) continue;
            if (callType == RubyIncludeExtendCallTypes.EXTEND_CALL && !RubyCallTypes.isExtendCall(call)) continue;

            List<String> callFqn = RubyIncludeExtendCallType.getFQN(call.getCommand());
            if (!symbolFQN.equals(callFqn)) continue;
            for (RQualifiedName name : call.getCallArgumentsAsNames()) {
                if (RubyCallTypes.isIgnoredIncludeExtendArgument(call, name)) continue;
                // An unresolved module gives null here; processSymbol then returns true and the
                // loop continues.
                final Symbol moduleSymbol = SymbolUtil.findSymbol(project, Type.MODULE.asSet(), name.getPath(), symbolProcessor.getInvocationPoint());
                final Context newContext = callType == RubyIncludeExtendCallTypes.EXTEND_CALL ? context.extendContext(symbol) :
                        context.includeContext(symbol, moduleSymbol);
                if (!processSymbol(moduleSymbol, newContext, symbolProcessor, processed)) return false;
            }
        }
        return true;
    }

    /**
     * superClassFqn is either an RQualifiedName, resolved relative to the symbol's parent, or a
     * Set of member names. For a Set, each name is emitted as a reader and a writer (for example
     * {"name"} gives name and name=), and Struct becomes the superclass.
     */
    private static boolean processSuperclassSymbols(Project project,
                                                    SymbolProcessor processor,
                                                    Symbol symbol,
                                                    Object superClassFqn,
                                                    Context context,
                                                    TObjectIntHashMap<Symbol> processed) {
        final Context superclassContext = context.superclassContext(symbol);
        Symbol superSymbol = null;
        if (superClassFqn instanceof RQualifiedName) {
            RQualifiedName superName = (RQualifiedName) superClassFqn;
            final Symbol parent = symbol.getParentSymbol();
            // Without a parent symbol the superclass stays unresolved (null).
            superSymbol = parent != null ? SymbolUtil.findSymbol(parent, superName.getPath(), SymbolUtil.getClassTypes(), processor.getInvocationPoint()) : null;
        }
        if (superClassFqn instanceof Set) {
            for (String method : (Set<String>) superClassFqn) {
                if (!processor.process(new SymbolImpl(project, method, Type.FIELD_READER, null), superclassContext)) return false;
                if (!processor.process(new SymbolImpl(project, method + "=", Type.FIELD_WRITER, null), superclassContext)) return false;
            }
            superSymbol = SymbolUtil.findSymbol(project, Type.CLASS, "Struct", null);
        }

        // The hierarchy processor is told about the edge even when superSymbol is null.
        final SymbolProcessor unwrapProcessor = unwrapProcessor(processor);
        if (unwrapProcessor instanceof SymbolHierarchyProcessor) {
            if (!((SymbolHierarchyProcessor) unwrapProcessor).processSuperClassSymbol(symbol, superSymbol, superclassContext)) return false;
        }

        return processSymbol(superSymbol, superclassContext, processor, processed);
    }

    /**
     * Follows the chain of delegating processors down to the innermost original one.
     */
    private static SymbolProcessor unwrapProcessor(SymbolProcessor processor) {
        SymbolProcessor result = processor;
        while (result instanceof SymbolDelegateProcessor) {
            result = ((SymbolDelegateProcessor) result).getOriginalProcessor();
        }
        return result;
    }

    /**
     * Processes the modules named by an include or extend call.
     */
    static boolean processIncludeExtend(SymbolProcessor symbolProcessor, Symbol symbol, RCall include, Context context, TObjectIntHashMap<Symbol> processedClassSymbols) {
        // A call may be both an include and an extend only as far as RubyCallTypes allows; the two
        // blocks are checked independently.
        if (RubyCallTypes.isIncludeCall(include)) {
            List<RQualifiedName> qn = include.getCallArgumentsAsNames();

            for (int i = 0; i < qn.size(); ++i) {
                RQualifiedName name = qn.get(i);
                if (RubyCallTypes.isIgnoredIncludeExtendArgument(include, name)) continue;
                // An anonymous module argument has no symbol, so its body is walked directly. This
                // relies on the i-th name lining up with the i-th argument.
                if (SymbolUtil.isAnonymousModule(name)) {
                    if (!processElementChildren(symbol, include.getArguments().get(i), symbolProcessor, context, true)) return false;
                    continue;
                }
                // Names are resolved relative to the including symbol and may resolve to null.
                // Unlike the extend branch, the hierarchy processor is still told about a null
                // result.
                Symbol includedSymbol = SymbolUtil.findSymbol(symbol, name.getPath(), SymbolUtil.getModuleTypes(), context, symbolProcessor.getInvocationPoint(), false);
                final SymbolProcessor unwrapProcessor = unwrapProcessor(symbolProcessor);
                final Context contextValue = context.includeContext(symbol, includedSymbol);
                if (unwrapProcessor instanceof SymbolHierarchyProcessor) {
                    if (!((SymbolHierarchyProcessor) unwrapProcessor).processIncludeSymbol(symbol, includedSymbol, contextValue)) return false;
                }

                if (!processSymbol(includedSymbol, contextValue, symbolProcessor, processedClassSymbols)) return false;

            }
        }

        // Extended modules add class-level members, so they are walked only when class access is
        // accepted.
        if (RubyCallTypes.isExtendCall(include) && context.getAccess().acceptClass()) {
            List<RQualifiedName> qn = include.getCallArgumentsAsNames();
            for (int i = 0; i < qn.size(); ++i) {
                RQualifiedName name = qn.get(i);
                if (RubyCallTypes.isIgnoredIncludeExtendArgument(include, name)) continue;
                if (SymbolUtil.isAnonymousModule(name)) {
                    if (!processElementChildren(symbol, include.getArguments().get(i), symbolProcessor, context, false)) return false;
                    continue;
                }
                Symbol extendSymbol = SymbolUtil.findSymbol(symbol, name.getPath(), SymbolUtil.getModuleTypes(), context, symbolProcessor.getInvocationPoint(), false);
                // Unresolved extends are skipped before the hierarchy processor is told anything.
                if (extendSymbol == null) continue;

                final Context extendContext = context.extendContext(symbol);
                final SymbolProcessor unwrapProcessor = unwrapProcessor(symbolProcessor);
                if (unwrapProcessor instanceof SymbolHierarchyProcessor) {
                    if (!((SymbolHierarchyProcessor) unwrapProcessor).processExtendSymbol(symbol, extendSymbol, extendContext)) return false;
                }

                if (!processSymbol(extendSymbol, extendContext, symbolProcessor, processedClassSymbols)) return false;
            }
        }
        return true;
    }

    private static boolean isAlreadyProcessed(Symbol symbol, TObjectIntHashMap<Symbol> processed, Context context) {
        // A symbol counts as done if this access kind's bit is set, or if two or more kinds are
        // already set. For example, a mask of 0b101 blocks every access kind, while 0b001 with
        // ordinal 1 does not.
        int processedBits = processed.get(symbol);
        return (processedBits & (1 << context.getAccess().ordinal())) > 0 || Integer.bitCount(processedBits) >= 2;
    }

    /**
     * Receives each superclass, include and extend edge before the target symbol is walked.
     * Returning false from any callback stops the whole walk.
     */
    public interface SymbolHierarchyProcessor extends SymbolProcessor {

        /**
         * superClassSymbol may be null when the superclass name did not resolve.
         */
        boolean processSuperClassSymbol(Symbol symbol, Symbol superClassSymbol, Context context);

        boolean processIncludeSymbol(Symbol symbol, Symbol includeSymbol, Context context);

        /**
         * The third parameter receives the extended module, despite its name.
         */
        boolean processExtendSymbol(Symbol symbol, Symbol includeSymbol, Context context);
    }
}

/*
 * Turns a Ruby PSI element found inside a container into a symbol, hands it to a
 * SymbolPsiProcessor and records whether processing should continue. A caller resets the visitor,
 * lets an element accept it, then reads getResult; each visit method overwrites the shared result
 * with the processor's answer, or with true when the element's name differs from the name the
 * processor is looking for. Classes, modules, methods, aliases, constants and variables become
 * symbols under containerSymbol, while calls go either to include/extend handling or to their call
 * type's own processing. A singleton method named included is not turned into a symbol: the calls
 * in its body, including those inside class_eval-style blocks, are processed as if they sat
 * directly in the container.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class SymbolContainerVisitor extends RubyElementVisitor {
    private final SymbolPsiProcessor processor;
    private final Symbol containerSymbol;
    /**
     * Passed on to each call type's process method as the context in which the call is resolved.
     */
    private final PsiElement contextElement;
    /**
     * Outcome of the latest visit, where true means keep going. The constructor leaves it empty,
     * so reset or a visit must come before getResult, which would otherwise unbox null; after
     * reset it stays true for any element no visit method here handles.
     */
    private Ref<Boolean> result;

    public SymbolContainerVisitor(SymbolPsiProcessor processor, Symbol containerSymbol, PsiElement context) {
        this.contextElement = context;
        this.result = new Ref<Boolean>();
        this.processor = processor;
        this.containerSymbol = containerSymbol;
    }

    /**
     * Replaces the Ref rather than updating it, so each element's outcome starts from true.
     */
    public void reset() {
        this.result = new Ref<Boolean>(true);
    }


    public boolean getResult() {
        return result.get();
    }

    /**
     * True only when the processor filters by a name and name differs from it; a null processor
     * name lets every name through. Example: processor name foo and element bar give true, so the
     * element is skipped with result true.
     */
    private boolean isOtherName(String name) {
        final String _name = processor.getName();
        return _name != null && !_name.equals(name);
    }

    @Override
    public void visitRAliasStatement(final RAliasStatement alias) {
        String newName = alias.getNewName();
        // An alias without a new name cannot form a symbol, so it is skipped and processing
        // continues.
        if (newName == null) {
            result.set(true);
        } else if (isOtherName(newName)) {
            result.set(true);
        } else {
            result.set(processor.process(new AliasSymbol(alias, newName, alias.getOldName(), Type.ALIAS, containerSymbol)));
        }
    }

    @Override
    public void visitRCall(RCall call) {
        RubyCallType type = call.getCallType();
        // Include and extend calls are tested first so that they go to processIncludeOrExtend
        // instead of their call type's own processing.
        if (RubyCallTypes.isIncludeCall(call) || RubyCallTypes.isExtendCall(call)) {
            result.set( processor.processIncludeOrExtend(containerSymbol, call) );
        } else {
            result.set( type.process(processor, containerSymbol, call, contextElement));
        }
    }

    @Override
    public void visitRClass(RClass clazz) {
        if (isOtherName(clazz.getName())) {
            result.set(true);
            return;
        }
        final Symbol symbol = SymbolUtil.getSymbolByContainer(clazz, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRModule(RModule module) {
        if (isOtherName(module.getName())) {
            result.set(true);
            return;
        }
        final Symbol symbol = SymbolUtil.getSymbolByContainer(module, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRObjectClass(RObjectClass clazz) {
        result.set(processObjectClass(clazz, processor, containerSymbol));
    }

    @Override
    public void visitRMethod(RMethod method) {
        if (isOtherName(method.getName())) {
            result.set(true);
            return;
        }
        final RMethodSymbolImpl symbol = new RMethodSymbolImpl(method, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRSingletonMethod(RSingletonMethod method) {
        // No name filter applies to included: the method itself never reaches the processor, only
        // the calls in its body do.
        if ("included".equals(method.getName())) {
            processIncludedMethod(method);
        } else {
            if (isOtherName(method.getName())) {
                result.set(true);
                return;
            }
            final RMethodSymbolImpl symbol = new RMethodSymbolImpl(method, containerSymbol);
            result.set(processor.process(symbol));
        }
    }

    /**
     * Each processed call overwrites result, so after the loop it holds the answer for the last
     * processed call only, and a false from an earlier call does not stop the loop; with no calls
     * present, result keeps its earlier value.
     */
    private void processIncludedMethod(RSingletonMethod method) {
        final List<RPsiStructureElement> structureElements = method.getStructureElements();
        for (RPsiStructureElement structureElement : structureElements) {
            if (structureElement instanceof RCall) {
                final RubyCallType callType = ((RCall) structureElement).getCallType();
                if (RubyCallTypes.isIncludeCall((RCall) structureElement) || RubyCallTypes.isExtendCall((RCall) structureElement)) {
                    result.set( processor.processIncludeOrExtend(containerSymbol, (RCall) structureElement) );
                    continue;
                }
                result.set( callType.process(processor, containerSymbol, (RCall) structureElement, contextElement));
            } else if (structureElement instanceof RBlockCall && RContainerUtil.isClassEval(((RBlockCall) structureElement))) {
                final List<RPsiElement> statements = ((RBlockCall) structureElement).getBlock().getCompoundStatement().getStatements();
                for (RPsiElement statement : statements) {
                    if (statement instanceof RCall) {
                        final RubyCallType callType = ((RCall) statement).getCallType();
                        if (RubyCallTypes.isIncludeCall((RCall) statement) || RubyCallTypes.isExtendCall((RCall) statement)) {
                            result.set( processor.processIncludeOrExtend(containerSymbol, (RCall) statement) );
                            continue;
                        }
                        result.set( callType.process(processor, containerSymbol, (RCall) statement, contextElement));
                    }
                }
            }
        }
    }

    @Override
    public void visitRConstant(RConstant constant) {
        if (isOtherName(constant.getName())) {
            result.set(true);
            return;
        }
        final PsiElementSymbol<RConstant> symbol = new PsiElementSymbol<RConstant>(constant, constant.getName(), Type.CONSTANT, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRGlobalVariable(RGlobalVariable globalVariable) {
        // Global names are compared and stored with a leading $, so a processor looking for $x
        // matches a global whose name is x.
        if (isOtherName("$" + globalVariable.getName())) {
            result.set(true);
            return;
        }
        final PsiElementSymbol<RGlobalVariable> symbol = new PsiElementSymbol<RGlobalVariable>(globalVariable, "$" + globalVariable.getName(),
                Type.GLOBAL_VARIABLE, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRInstanceVariable(RInstanceVariable instanceVariable) {
        if (isOtherName(instanceVariable.getName())) {
            result.set(true);
            return;
        }
        final PsiElementSymbol<RInstanceVariable> symbol = new PsiElementSymbol<RInstanceVariable>(instanceVariable, instanceVariable.getName(),
                Type.INSTANCE_FIELD, containerSymbol);
        result.set(processor.process(symbol));
    }

    @Override
    public void visitRClassVariable(RClassVariable classVariable) {
        if (isOtherName(classVariable.getName())) {
            result.set(true);
            return;
        }
        final PsiElementSymbol<RClassVariable> symbol = new PsiElementSymbol<RClassVariable>(classVariable, classVariable.getName(),
                Type.CLASS_FIELD, containerSymbol);
        result.set(processor.process(symbol));
    }

    /**
     * Processes an object class whose name is self or starts with an upper case letter
     *
     * @param abstractRClass  object class
     * @param processor       processor
     * @param containerSymbol container symbol
     * @return continue processing or not
     */
    private static boolean processObjectClass(RObjectClass abstractRClass, SymbolPsiProcessor processor, Symbol containerSymbol) {
        String classFullName = abstractRClass.getFullName();

        // self counts only as a one-segment path whose full name equals the text of the self
        // keyword.
        final boolean isSelf = abstractRClass.getFullPath().size() == 1 && RubyTokenTypes.kSELF.toString().equals(classFullName);

        final boolean isUpperCase = classFullName.length() > 0 && Character.isUpperCase(classFullName.charAt(0));
        // && binds tighter than ||, so the test reads (non-empty and upper-case first letter) or
        // self; for example Foo and self are processed, while foo falls through.
        if (classFullName.length() > 0 && isUpperCase || isSelf) {
            //we don't support too smart names like 123Oops, so here is we can safely process constant
            return processor.processSelfObjectClass(containerSymbol, abstractRClass);
        }

        // Names starting with anything other than an upper-case letter are skipped, and processing
        // continues.
        return true;
    }
}

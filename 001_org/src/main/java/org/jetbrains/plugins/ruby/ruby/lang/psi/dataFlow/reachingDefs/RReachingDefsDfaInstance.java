/*
 * Forward reaching-definitions transfer function over a map from variable name to its current
 * ScopeVariable, starting from the shared empty INITIAL_MAP. For each instruction, fun first
 * copies only the entries still visible at the instruction's element into a new map. It then
 * passes that map to updateVariable, which records a parameter, assignment or self-assignment at
 * an identifier or field. Each recorded write replaces the earlier entry under the same name, so
 * only the latest reaching definition is kept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.DfaMapInstance;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeVariableImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

@SuppressWarnings("RefusedBequest, OverlyCoupledClass")
public class RReachingDefsDfaInstance implements DfaMapInstance<ScopeVariable> {

    /**
     * Empty starting state; fun puts entries only into a freshly built map, so this shared
     * instance receives no writes from the transfer function.
     */
    public static final DFAMap<ScopeVariable> INITIAL_MAP = new DFAMap<ScopeVariable>();

    @Override
    public boolean isForward() {
        return true;
    }

    @SuppressWarnings("AssignmentToForLoopParameter")
    @Override
    public DFAMap<ScopeVariable> fun(DFAMap<ScopeVariable> map, Instruction instruction) {
        RPsiElement element = (RPsiElement) instruction.getElement();
        // An element without PSI, or one flagged as the reference currently being completed,
        // passes the incoming state through unchanged, so the text being typed never counts as a
        // definition.
        if (element == null || element.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null) {
            return map;
        }

        DFAMap<ScopeVariable> result = new DFAMap<ScopeVariable>();
        for (Map.Entry<String, ScopeVariable> entry : map.entrySet()) {
            ScopeVariable variable = entry.getValue();
            Type type = variable.getType();
            // Field-typed variables survive anywhere; any other entry survives only while the
            // element is its scope or lies inside it, so locals drop out once flow leaves their
            // block.
            if (Types.FIELDS.contains(type) || PsiTreeUtil.isAncestor(variable.getScope(), element, false)) {
                result.put(entry.getKey(), variable);
            }
        }

        return updateVariable(result, instruction, element);
    }

    private static DFAMap<ScopeVariable> updateVariable(DFAMap<ScopeVariable> map,
                                                        Instruction instruction,
                                                        RPsiElement element) {

        if (!(element instanceof RIdentifier || element instanceof RField)) {
            return map;
        }

        if (!(instruction instanceof ReadWriteInstruction)) {
            return map;
        }
        ReadWriteInstruction varInstruction = (ReadWriteInstruction) instruction;


        String varName = varInstruction.getName();
        ScopeVariable prev = map.get(varName);

        // A parameter always becomes a fresh definition; whether the name was already defined is
        // passed on to decide its scope.
        if (UsageAnalyzer.isParameter(element)) {
            RPsiElement parameterScope = ScopeUtil.getParameterScope(element, prev != null);
            map.put(varName, new ScopeVariableImpl(varName, true, parameterScope, element));
            return map;
        }

        boolean isAssignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null;

        // Reads, and writes that are neither plain nor self-assignments, leave the map as
        // filtered.
        if (!isAssignment && RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) == null) {
            //no writing
            return map;
        }

        ScopeVariable variable;
        // A self-assignment such as x += 1 keeps the earlier scope and declarations; with no
        // earlier entry it falls to the else branch and becomes a new definition at this element.
        if (prev != null && !isAssignment) {
            //self-assign
            variable = new ScopeVariableImpl(varName, false, prev.getScope(), prev.getDeclarations());
        } else {
            // Reassigning a known name keeps its existing scope, so an inner write does not narrow
            // an outer variable; only a first definition derives its scope from the element.
            RPsiElement scope = prev == null
                              ? ScopeUtil.getScopeElement(element)
                              : prev.getScope();

            variable = new ScopeVariableImpl(varName, false, scope, element);
        }
        map.put(varName, variable);
        return map;
    }

    @NotNull
    @Override
    public DFAMap<ScopeVariable> initial() {
        return INITIAL_MAP;
    }
}

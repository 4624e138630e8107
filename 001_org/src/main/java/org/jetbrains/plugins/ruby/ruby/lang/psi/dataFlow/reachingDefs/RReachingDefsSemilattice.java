package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs;

import com.intellij.codeInsight.dataflow.Semilattice;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeVariableImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Where control flow paths meet, the variables reaching from any path reach; a variable reaching
 * from several paths keeps the declarations of all of them and the scope of the first, unless one
 * path brings it from a scope inside the other's (a block parameter): then the outer one reaches.
 */
public class RReachingDefsSemilattice implements Semilattice<DFAMap<ScopeVariable>> {

    @Override
    public DFAMap<ScopeVariable> join(List<DFAMap<ScopeVariable>> ins) {
        if (ins.isEmpty()) {
            return DFAMap.empty();
        }
        if (ins.size() == 1) {
            return ins.get(0);
        }
        DFAMap<ScopeVariable> result = new DFAMap<ScopeVariable>();
        for (DFAMap<ScopeVariable> map : ins) {
            for (Map.Entry<String, ScopeVariable> entry : map.entrySet()) {
                String name = entry.getKey();
                ScopeVariable variable = entry.getValue();
                ScopeVariable prev = result.get(name);
                if (prev == null || prev.equals(variable)) {
                    result.put(name, variable);
                    continue;
                }
                // a block's parameter reaching back to its call gives way there to the variable of the scope around it
                if (PsiTreeUtil.isAncestor(variable.getScope(), prev.getScope(), true)) {
                    result.put(name, variable);
                    continue;
                }
                if (PsiTreeUtil.isAncestor(prev.getScope(), variable.getScope(), true)) {
                    continue;
                }
                Collection<RPsiElement> declarations = new LinkedHashSet<RPsiElement>(prev.getDeclarations());
                declarations.addAll(variable.getDeclarations());
                boolean isParameter = prev.getType() == Type.METHOD_PARAMETER || variable.getType() == Type.METHOD_PARAMETER;
                result.put(name, new ScopeVariableImpl(name, isParameter, prev.getScope(), declarations));
            }
        }
        return result;
    }

    @Override
    public boolean eq(DFAMap<ScopeVariable> e1, DFAMap<ScopeVariable> e2) {
        return e1.equals(e2);
    }
}

/*
 * Answers variable lookups for one scope holder from a reaching-definitions dataflow over the
 * holder's control-flow instructions, run once on first use, which yields one map of name to
 * ScopeVariable per instruction index. A lookup scans the instructions for the one whose element
 * is the anchor, by reference, and reads the map at that index. When the dataflow exceeds its
 * limit the cached result is an empty list, so lookups give empty collections or null and
 * dfaFailed reports true. Implicit local declarations are gathered separately by a visitor over
 * the holder's children and cached as a map keyed by scope element, then by name. Neither cache is
 * ever reset.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.DFALimitExceededException;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.DFAMapEngine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs.RReachingDefsDfaInstance;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs.RReachingDefsSemilattice;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class ScopeImpl implements Scope {
    private final ScopeHolder scopeHolder;
    /**
     * Index i here lines up with index i in scopeVariableMaps once the dataflow succeeds.
     */
    private final Instruction[] instructions;
    /**
     * Null until computeScopeVariables runs; afterwards it holds either one map per instruction or
     * the empty list left by a failed dataflow.
     */
    private List<DFAMap<ScopeVariable>> scopeVariableMaps;

    /**
     * Null until the first implicit-variable query fills it.
     */
    private Map<RPsiElement, Map<String, RIdentifier>> implicitDeclarations;
    private static final Logger log = Logger.getInstance(ScopeImpl.class.getName());

    public ScopeImpl(ScopeHolder scopeHolder) {
        this.scopeHolder = scopeHolder;
        // The instruction array is read once here; the dataflow and every lookup index into this
        // same array.
        instructions = this.scopeHolder.getControlFlow().getInstructions();
    }

    @Override
    @NotNull
    public Collection<ScopeVariable> getDeclaredVariables(@NotNull final PsiElement anchorElement) {
        computeScopeVariables();

        // A list shorter than the instruction array means the dataflow failed: with 0 maps and 5
        // instructions nothing is returned.
        if (scopeVariableMaps.size() < instructions.length) {
            return Collections.emptySet();
        }

        // The first instruction whose element is the same object as the anchor wins; an anchor
        // with no instruction gives an empty list.
        for (int i = 0; i < instructions.length; i++) {
            final PsiElement instructionElement = instructions[i].getElement();
            if (instructionElement == anchorElement) {
                return scopeVariableMaps.get(i).values();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Collection<ScopeVariable> getAllDeclaredVariables() {
        computeScopeVariables();

        if (scopeVariableMaps.size() < instructions.length) {
            return Collections.emptySet();
        }
        // Getting all for last instruction
        final DFAMap<ScopeVariable> variablesAfterLastInstr = scopeVariableMaps.get(instructions.length - 1);
        // Any null entry in the result list is turned into an empty set.
        return variablesAfterLastInstr == null ? Collections.<ScopeVariable>emptySet() : variablesAfterLastInstr.values();
    }

    @Override
    public ScopeVariable getDeclaredVariable(@NotNull final PsiElement anchorElement, @NotNull final String name) {
        computeScopeVariables();

        if (scopeVariableMaps.size() < instructions.length) {
            return null;
        }
        
        for (int i = 0; i < instructions.length; i++) {
            final PsiElement instructionElement = instructions[i].getElement();
            if (instructionElement == anchorElement) {
                // Gives null when the name is not in the map for the anchor's instruction.
                return scopeVariableMaps.get(i).get(name);
            }
        }
        return null;
    }

    /**
     * Only the first call runs the dataflow; later calls return the cached list, including the
     * empty list from a failure, so a failed scope is not retried.
     */
    public List<DFAMap<ScopeVariable>> computeScopeVariables() {
        if (scopeVariableMaps == null) {
            // Do DFA, compute scope variables for each point of control flow graph
            final RReachingDefsDfaInstance defsDfaInstance = new RReachingDefsDfaInstance();
            final RReachingDefsSemilattice defsSemilattice = new RReachingDefsSemilattice();

            DFAMapEngine<ScopeVariable> engine =
                    new DFAMapEngine<ScopeVariable>(instructions, defsDfaInstance, defsSemilattice);
            try {
                scopeVariableMaps = engine.performDFA();
            } catch (DFALimitExceededException e) {
                if (log.isDebugEnabled()) {
                    final String scopeText = scopeHolder.getText();
                    log.warn("Failed to build scope DFA for: " + scopeText);
                }
                // The empty list is the failure marker that the size checks and dfaFailed rely on.
                scopeVariableMaps = Collections.emptyList();
            }
        }
        return scopeVariableMaps;
    }

    @Override
    public RIdentifier getImplicitLocalVariable(@NotNull final PsiElement anchorElement, @NotNull final String name) {

        // Collect implicit variables declarations
        if (implicitDeclarations == null) {
            // Filled once per instance; the lookup below reads this cached map.
            implicitDeclarations = collectImplicitDeclarations();
        }
        // Extract declarations list and process logic
        final RIdentifier ident = ScopeUtil.getImplicitDeclaration(scopeHolder, implicitDeclarations, anchorElement, name);
        // A found declaration counts only when it is the anchor or lies before it, so a later one does
        // not resolve an earlier use.
        if (ident != null) {
            // check if ident before reference
            return ident == anchorElement || RubyPsiUtil.getInstance().isBefore(ident, anchorElement) ?
                   ident : null;
        }
        return null;
    }

    @Override
    public List<RIdentifier> getImplicitLocalVariables(@NotNull final PsiElement scope) {
        if (implicitDeclarations == null) {
            implicitDeclarations = collectImplicitDeclarations();
        }
        // Only declarations collected directly under this scope element are returned; an unknown
        // scope gives an empty list.
        final Map<String, RIdentifier> map = implicitDeclarations.get(scope);
        if (map == null) {
            return Collections.emptyList();
        }
        // The values are copied into a new list, so callers can change the result without touching
        // the cache.
        final List<RIdentifier> list = new ArrayList<RIdentifier>();
        for (RIdentifier ident : map.values()) {
            list.add(ident);
        }
        return list;
    }

    private Map<RPsiElement, Map<String, RIdentifier>> collectImplicitDeclarations() {
        final ImplicitDeclarationVisitor visitor = new ImplicitDeclarationVisitor(scopeHolder);
        // The visitor walks the holder's children rather than the holder itself.
        scopeHolder.acceptChildren(visitor);
        return visitor.getDeclarationsMap();
    }

    @Override
    @NotNull
    public ScopeHolder getScopeHolder() {
        return scopeHolder;
    }

    @Override
    public boolean dfaFailed() {
        // True when the map count differs from the instruction count, as after a failure that left
        // 0 maps.
        return instructions.length != computeScopeVariables().size();
    }
}

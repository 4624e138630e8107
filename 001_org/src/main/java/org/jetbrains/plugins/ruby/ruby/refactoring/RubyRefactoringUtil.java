/*
 * Static helpers for Ruby refactorings. They cover a set of reserved-word token names built once
 * at class load, a PSI walk that collects subtrees equivalent to a pattern, a lookup for a method
 * with the same name and argument count in a class or module symbol (optionally up its superclass
 * chain), and a class-name-to-file-name conversion. findMethodBySignature resolves the container
 * to a symbol and hands off to findMethodInSymbol. That method scans each RClass declaration
 * through findMethodInClass, which uses areConflictingMethods as its match test. It climbs to the
 * superclass only after every declaration of the current symbol has been scanned.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RubyRefactoringUtil {

    /**
     * Holds the toString form of every token type in TokenBNF.kALL_RESWORDS, filled once by the
     * static block below.
     */
    public static final Set<String> RESWORDS;

    static {
        RESWORDS = new HashSet<String>();
        for (IElementType type : TokenBNF.kALL_RESWORDS.getTypes()) {
            RESWORDS.add(type.toString());
        }
    }

    private RubyRefactoringUtil() {
    }

    /**
     * Gets all occurrences of <code>pattern</code> in <code>scope</code>
     */
    @NotNull
    public static List<PsiElement> getOccurrences(@NotNull final RPsiElement pattern, @Nullable RPsiElement scope) {
        // A null scope yields an immutable empty list, so callers must not add to the returned
        // list.
        if (scope == null) {
            return Collections.emptyList();
        }
        final ArrayList<PsiElement> occurrences = new ArrayList<PsiElement>();
        RubyElementVisitor elementVisitor = new RubyElementVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
                // Argument and block-variable declarations are skipped along with everything
                // beneath them, so these nodes are never reported as occurrences.
                if (element instanceof RArgument) return;
                if (element instanceof RBlockVariables) return;
                // The comparator decides which differing node pairs still count as equal,
                // returning 0 in three cases and -1 otherwise. The cases are: two local-variable
                // identifiers with the same text, an o1 lying inside the pattern, or an o2 lying
                // inside the candidate element.
                if (PsiEquivalenceUtil.areElementsEquivalent(element, pattern, new Comparator<PsiElement>() {
                    @Override
                    public int compare(PsiElement o1, PsiElement o2) {
                        if (o1 instanceof RIdentifier && o2 instanceof RIdentifier) {
                            if (o1.getText().equals(o2.getText())) {
                                if (((RIdentifier) o1).isLocalVariable() && ((RIdentifier) o2).isLocalVariable()) {
                                    return 0;
                                }
                            }
                        }
                        if (o1 != null && PsiTreeUtil.isAncestor(pattern, o1, false)) {
                            return 0;
                        }
                        if (o2 != null && PsiTreeUtil.isAncestor(element, o2, false)) {
                            return 0;
                        }
                        return -1;
                    }
                }, false)) {
                    // After a match the walk does not descend into it, so matches nested inside a
                    // match are never reported; only a mismatch makes the visitor recurse into the
                    // children.
                    occurrences.add(element);
                } else {
                    element.acceptChildren(this);
                }
            }
        };
        // Only the children of scope are visited, so scope itself is never compared with the
        // pattern.
        scope.acceptChildren(elementVisitor);
        return occurrences;
    }

    /**
     * Returns null when the container has no symbol or when neither the container nor, if
     * requested, its superclasses declare a conflicting method.
     */
    @Nullable
    public static RMethod findMethodBySignature(RContainer classOrModule, RMethod method, boolean checkSuperClassMethods) {
        Symbol containerSymbol = SymbolUtil.getSymbolByContainer(classOrModule);
        return findMethodInSymbol(containerSymbol, method, checkSuperClassMethods);
    }

    private static RMethod findMethodInSymbol(Symbol containerSymbol, RMethod method, boolean checkSuperClassMethods) {
        if (containerSymbol == null) {
            return null;
        }
        for (PsiElement containerPsi
            : (Collection<PsiElement>) (Collection) containerSymbol.getAllDeclarations(method)) {
            if (containerPsi instanceof RClass) {
                RMethod rMethod = findMethodInClass((RClass) containerPsi, method);
                if (rMethod != null) {
                    return rMethod;
                }
            }
        }
        if (checkSuperClassMethods) {
            // The cast assumes the symbol is a ClassModuleSymbol whenever superclass checking is
            // on; any other Symbol type would throw ClassCastException here.
            final ClassModuleSymbol classSymbol = (ClassModuleSymbol) containerSymbol;
            final Symbol superClassSymbol = classSymbol.getSuperClassSymbol(method);
            if (superClassSymbol != null) {
                RMethod superMethod
                    = findMethodInSymbol(superClassSymbol, method, true);
                if (superMethod != null) {
                    return superMethod;
                }
            }
        }
        return null;
    }

    @Nullable
    private static RMethod findMethodInClass(RClass rClass, RMethod method) {
        List<RPsiStructureElement> structureElements = rClass.getStructureElements();
        for (RPsiStructureElement structElement : structureElements) {
            if (!(structElement instanceof RMethod)) {
                continue;
            }
            RMethod rMethod = (RMethod) structElement;
            // The first method in structure-element order that conflicts is returned, and later
            // ones are ignored.
            if (!areConflictingMethods(method, rMethod)) {
                continue;
            }
            return rMethod;
        }
        return null;
    }

    /**
     * Two methods conflict when their names are equal (compared with Comparing.strEqual) and their
     * argument-info lists have the same size; argument names are not compared. For example, foo(a,
     * b) and foo(x, y) both have two entries, so they conflict.
     */
    public static boolean areConflictingMethods(RMethod method, RMethod method1) {
        int argCount = method.getArgumentInfos().size();
        String methodName = method.getName();
        if (!Comparing.strEqual(method1.getName(), methodName)) {
            return false;
        }
        if (method1.getArgumentInfos().size() != argCount) {
            return false;
        }
        return true;
    }

    public static String getNewFileName(String className) {
        // The file name is the class name converted by NamingConventions.toUnderscoreCase, with
        // ".rb" appended.
        return NamingConventions.toUnderscoreCase(className) + ".rb";
    }
}

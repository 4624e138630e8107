/*
 * Reports hash keys written as string literals. Two visitor paths find them. Hash[...] expressions
 * are classified by RubyHashUtil.checkSyntax, and their keys are picked by position, by pair or by
 * nested pair array according to the shape, then kept only if TextUtil.isCID accepts their
 * content. Each key => value list the visitor reaches is also checked directly. That second path
 * skips lists inside a class for which MongoidUtil.isMongoidIncluded holds, and files whose first
 * class RTestUnitUtil treats as test-case-like. It does not apply the isCID test.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.mongoid.MongoidUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RubyStringKeysInHashInspection extends RubyInspection {
    @Nls
    @NotNull
    @Override
    public String getDisplayName() {
        return RBundle.message("inspection.hash.double.quoted.keys");
    }

    @NotNull
    @Override
    public String getShortName() {
        return "RubyStringKeysInHashInspection";
    }

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyHashKeysVisitor(holder);
    }

    private static class RubyHashKeysVisitor extends RubyInspectionVisitor {
        public RubyHashKeysVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRArrayIndexing(RArrayIndexing e) {
            RubyHashType hashType = RubyHashUtil.checkSyntax(e);
            // Other shapes are not scanned, including the bad syntax and odd counts that
            // RubyHashKeysTypesInspection reports.
            switch (hashType) {
                case LIST_TYPE:
                    checkListKeys(e.getIndexes());
                    break;
                case ASSOC_TYPE:
                    checkAssocKeys(e.getIndexes());
                    break;
                case ARRAY_TYPE:
                    checkArrayKeys(e.getIndexes());
                    break;
            }
        }

        /**
         * Keys sit at even positions of a flat key, value list. For Hash["a", 1, "b", 2], indexes
         * 0 and 2 are tested and the values 1 and 2 are skipped.
         */
        private void checkListKeys(List<RPsiElement> children) {
            for (int i = 0; i < children.size(); i += 2) {
                RPsiElement child = children.get(i);
                if (child instanceof RBaseString) {
                    String key = ((RBaseString) child).getContent();
                    if (TextUtil.isCID(key)) {
                        registerProblem(child, RBundle.message("inspection.hash.double.quoted.keys"));
                    }
                }
            }
        }

        private void checkAssocKeys(List<RPsiElement> children) {
            for (RPsiElement child : children) {
                if (child instanceof RAssoc) {
                    // After checkSyntax returns ASSOC_TYPE every argument is a pair, and the
                    // problem is placed on the key rather than the whole pair.
                    RPsiElement key = ((RAssoc) child).getKey();
                    if (key instanceof RBaseString) {
                        String keyText = ((RBaseString) key).getContent();
                        if (TextUtil.isCID(keyText)) {
                            registerProblem(key, RBundle.message("inspection.hash.double.quoted.keys"));
                        }
                    }
                }
            }
        }

        private void checkArrayKeys(List<RPsiElement> children) {
            // This relies on checkSyntax having returned ARRAY_TYPE, because collectKeysFromArray
            // casts each level to RArray. For Hash[["a", 1], ["b", 2]], the keys "a" and "b" are
            // tested.
            List<RPsiElement> keys = RubyHashUtil.collectKeysFromArray(children, false);
            for (RPsiElement key : keys) {
                if (key instanceof RBaseString) {
                    String keyText = ((RBaseString) key).getContent();
                    if (TextUtil.isCID(keyText)) {
                        registerProblem(key, RBundle.message("inspection.hash.double.quoted.keys"));
                    }
                }
            }
        }

        @Override
        public void visitRAssocList(RAssocList e) {
            // Lets check mongoid collection description and do not check it
            RContainer parent = e.getParentContainer();
            // Returning here skips the whole list, not just one entry.
            if (parent instanceof RClass && MongoidUtil.isMongoidIncluded((RClass) parent)) {
              return;
            }
            for (RPsiElement expression : e.getElements()) {
                if (expression instanceof RAssoc) {
                    PsiFile file = expression.getContainingFile();
                    // The test-class check runs only once an RAssoc is found, and it returns from
                    // the whole method. So in a test-like file no key in this list is reported.
                    RClass zeroClass = RContainerUtil.getFirstClassInFile(file);
                    if (zeroClass != null && RTestUnitUtil.isUnitTestCaseLikeClass(zeroClass)) {
                    return;
                    }
                    RPsiElement key = ((RAssoc) expression).getKey();

                // Unlike the Hash[...] paths, any string key is reported here, whatever isCID says
                // about its content.
                if (key instanceof RBaseString) {
                    registerProblem(key, RBundle.message("inspection.hash.double.quoted.keys"));
                    }
                }
            }
        }
    }
}

/*
 * Quick fix that stores a method parameter in an instance variable of the same name. applyFix
 * builds the statement `@name = name` from the flagged identifier's text and adds it to the body
 * of the nearest enclosing method. The label is computed once in the constructor, while applyFix
 * reads the identifier again from the problem descriptor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class AssignParameterToFieldFix implements LocalQuickFix {
  private final String fixText;
  private static final Logger LOG = Logger.getInstance(AssignParameterToFieldFix.class.getName());
    public AssignParameterToFieldFix(RIdentifier identifier) {
        fixText = "Assign parameter '" + identifier.getText() + "' to field  '@" + identifier.getText() + "'";
    }

    @NotNull
    public String getName() {
        return fixText;
    }

    @NotNull
    public String getFamilyName() {
        return "Assign parameter to field";
    }

    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        final RIdentifier parameterIdentifier = (RIdentifier) descriptor.getPsiElement();
        // The statement is parsed in the context of the parameter itself; for parameter `a` the
        // text is `@a = a`.
        RPsiElement assignmentExpression = RubyElementFactory.createElementFromText(parameterIdentifier, "@" + parameterIdentifier.getText() + " = " + parameterIdentifier.getText());
        if (parameterIdentifier.isMethodParameterDeclaration()) {
            RMethod method = (RMethod) PsiTreeUtil.getParentOfType(parameterIdentifier, RMethod.class);
            if (method != null) {
                // The new statement goes into the method's compound statement; when no enclosing
                // method is found nothing changes.
                method.getCompoundStatement().add(assignmentExpression);
            }
        }
        else {
            // Only method parameters are handled; any other identifier is reported through the
            // logger and the tree is left unchanged.
            LOG.error("Parameter type is not supported for id: " + parameterIdentifier.getText());
        }
    }
}

/*
 * Represents a possibly qualified name node, such as the name of a module or class. Path and
 * global status are delegated to shared name utilities, and the base name is the element's full
 * text. Renaming and the text offset pick the same target: an RFName child when present, else the
 * value of a leading colon reference, with renaming also handling a bare leading constant.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNameImpl extends RPsiElementBaseImpl implements RName, RQualifiedName {
    public RNameImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    @Override
    @NotNull
    public List<String> getPath() {
        // Path segments come from the shared core helper, so all name nodes split qualified names
        // the same way.
        return RNameUtilCore.getPath(this);
    }

    @Override
    public boolean isGlobal() {
        return RNameUtil.isGlobal(this);
    }

    @Override
    @NotNull
    public String getBaseName() {
        // The full element text, qualifiers included, not only the last segment.
        return RubyPsiUtil.getInstance().getElementText(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRName(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    public void setName(String name) {
        // An RFName child takes priority; it is swapped for a freshly built one and nothing else
        // is touched.
        final RFName fName = PsiTreeUtil.getChildOfType(this, RFName.class);
        if (fName != null) {
            fName.replace(RubyElementFactory.createFNameFromText(this, name));
            return;
        }
        final PsiElement anchor = getFirstChild();
        // The replacement is parsed as an expression in this element's context.
        final RExpression exp = RubyElementFactory.createExpressionFromText(this, name);
        if (anchor instanceof RColonReference) {
            final RPsiElement value = ((RColonReference)anchor).getValue();
            // Only a constant value is replaced; any other value, or a first child that is neither
            // a colon reference nor a constant, leaves the tree unchanged.
            if (value instanceof RConstant) {
                value.replace(exp);
            }
        } else if (anchor instanceof RConstant) {
            anchor.replace(exp);
        }
    }

    @Override
    public int getTextOffset() {
        // Checked in the same order as setName, so the reported offset is the position a rename
        // would rewrite.
        final PsiElement fName = PsiTreeUtil.getChildOfType(this, RFName.class);
        if (fName != null) {
            return fName.getTextOffset();
        }
        final PsiElement anchor = getFirstChild();
        // For a colon reference the offset moves to its value, skipping the qualifier; a null
        // value falls back to the element start.
        if (anchor instanceof RColonReference) {
            final RPsiElement value = ((RColonReference)anchor).getValue();
            if (value != null) {
                return value.getTextOffset();
            }
        }
        return super.getTextOffset();
    }
}

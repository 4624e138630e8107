/*
 * Represents a Ruby module definition in the syntax tree, built either from an index stub or from
 * a parsed AST node. Naming, renaming and the navigation offset all go through the first RName
 * child, so a module without one has no name, ignores renames and falls back to its own offset.
 * The qualified name and the inferred type both come from the symbol that SymbolUtil finds for
 * this container. getType goes through the TypeInferenceContext cache, and computeType builds the
 * type from that symbol.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RFieldConstantContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RModulePresentationUtil;

public class RModuleImpl extends RFieldConstantContainerBase<RModuleStub> implements StubBasedPsiElement<RModuleStub>,
        RModule, RExpressionEx, RFormatStructureElement, RWrapLastChild {

    /**
     * Stub-based constructor: the element type is fixed to MODULE so the stub and the PSI element
     * agree on kind.
     */
    public RModuleImpl(RModuleStub stub) {
        super(stub, RubyStubElementTypes.MODULE);
    }

    public RModuleImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Ruby visitors get the module-specific callback, and any other visitor falls back to the
        // generic element handling.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRModule(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    @Nullable
    public RName getModuleName() {
        // Takes the first RName child; null when the definition has no name node, which callers
        // must handle.
        return PsiTreeUtil.getChildOfType(this, RName.class);
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        // Only the name child is rewritten; with no name child the rename is a silent no-op, and
        // the module itself, not the name, is returned.
        final RName fqn = getModuleName();
        if (fqn != null) {
            fqn.setName(name);
        }
        return this;
    }

    public int getOriginalTextOffset() {
        // Bypasses the override below, giving the offset of the whole element; getTextOffset falls
        // back to it when no name exists.
        return super.getTextOffset();
    }

    @Override
    public int getTextOffset() {
        // Pointing at the name rather than the element start makes navigation and highlighting
        // land on the module's name.
        final RName fqn = getModuleName();
        if (fqn != null) {
            return fqn.getTextOffset();
        }
        return getOriginalTextOffset();
    }

    @Override
    public RPsiElement getNameElement() {
        return getModuleName();
    }

    @Override
    public ItemPresentation getPresentation() {
        return RModulePresentationUtil.getPresentation(this);
    }

    @Override
    public Icon getIcon(int flags) {
        return RModulePresentationUtil.getIcon(this, flags);
    }

    @Override
    @Nullable
    public String getQualifiedName() {
        // No symbol for this container gives a null qualified name rather than a guessed path.
        Symbol symbol = SymbolUtil.getSymbolByContainer(this);
        return symbol != null ? SymbolUtil.getSymbolFullPath(symbol) : null;
    }

    @Override
    @NotNull
    public RCompoundStatement getCompoundStatement() {
        // getCompoundStatement is declared NotNull, so a body statement child is a precondition;
        // the assert states it when assertions are enabled.
        final RBodyStatement bodyStatement = (RBodyStatement)PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
        assert bodyStatement != null;

        return bodyStatement.getCompoundStatement();
    }

    @Override
    @NotNull
    public RType getType() {
        // Cached per inference context; the type is computed on a miss instead of being recomputed
        // on every call.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @Override
    @NotNull
    public RType computeType() {
        // The symbol may be null here; it is passed on to the factory as is, always with
        // Context.CLASS.
        final Symbol symbol = SymbolUtil.getSymbolByContainer(this);
        return RTypeFactory.createTypeBySymbol(symbol, Context.CLASS);
    }

    @Override
    public Type getSymbolType() {
        // Fixed kind, regardless of the module's contents.
        return Type.MODULE;
    }
}

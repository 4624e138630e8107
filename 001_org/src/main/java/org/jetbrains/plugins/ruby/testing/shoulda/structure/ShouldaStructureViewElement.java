/*
 * Builds the structure-view tree for Shoulda test files on top of the Test::Unit tree element.
 * Children are read either from a container's statements or from the statements inside a block
 * call's body, then filtered by processPsiChild, which keeps example, example-group, context
 * before/after and "should_"-prefixed calls. Each kept child is wrapped by createTreeElement in
 * another ShouldaStructureViewElement, so the same filtering applies at every depth.
 * getPresentation swaps in an icon chosen by call kind while keeping the element's own presentable
 * text.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.structure;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.structure.RTUnitStructureViewElement;

public class ShouldaStructureViewElement extends RTUnitStructureViewElement {

    private static final Logger logger = Logger.getInstance(ShouldaStructureViewElement.class.getName());

    public ShouldaStructureViewElement(final RPsiElement element, final boolean showGroupMethodStatement) {
        super(element, showGroupMethodStatement);
    }

    @Override
    protected boolean canElementHaveChildren() {
        // Block calls are allowed children even when the parent rule says no, because nested
        // Shoulda calls sit inside the block body.
        return super.canElementHaveChildren() || getValue() instanceof RBlockCall;
    }

    @Override
    protected List<? extends RPsiElement> getElementPsiChildren() {
        RPsiElement value = getValue();
        // Containers are checked before block calls; anything else yields an empty list and so no
        // child nodes.
        if (value instanceof RContainer) {
            return ((RContainer) value).getStatements();
        } else if (value instanceof RBlockCall) {
           return ((RBlockCall) value).getBlock().getCompoundStatement().getStatements();
        }
        return Collections.emptyList();
    }

    @Override
    protected boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final List<RPsiElement> elements) {
        // The Test::Unit handling runs first; once it accepts a child, none of the Shoulda checks
        // below see it.
        if (super.processPsiChild(child, elements)) {
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (!(child instanceof RCall || child instanceof RBlockCall)) {
            return false;
        }
        final RPossibleCall call = (RPossibleCall) child;
        // The tests run in this order, so a call that matches more than one kind is kept by the
        // first test that matches.
        if (ShouldaUtil.isExampleCall(call)) {
            elements.add(child);
            return true;
        } else if (ShouldaUtil.isExampleGroupCall(call)) {
            elements.add(child);
            return true;
        } else if (ShouldaUtil.isContextBeforeAfterCall(call)) {
            elements.add(child);
            return true;
        } else if (getElementPresentation(child)) {
            elements.add(child);
            return false;
        }
        return false;
    }

    // True for calls whose command starts with "should_"
    private static boolean getElementPresentation(RPsiElement child) {
        if (child instanceof RCall) {
            final String command = ((RCall) child).getCommand();
            return command.startsWith("should_");
        }
        return false;
    }

    @Override
    protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean b) {
        // The flag is passed unchanged, so every level of the tree shares the root's setting.
        return new ShouldaStructureViewElement(psiElement, b);
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
        final RPsiElement value = getValue();
        if (value instanceof RPossibleCall) {
            final RPossibleCall call = (RPossibleCall) value;
            // "should_" calls get the same example icon as example calls.
            if (ShouldaUtil.isExampleCall(call) || getElementPresentation(call)) {
                return getUpdatedPresentation(value, RubyIcons.Rspec.Rspec_example);
            } else if (ShouldaUtil.isExampleGroupCall(call)) {
                return getUpdatedPresentation(value, RubyIcons.Rspec.Rspec_example_group_closed);
            } else if (ShouldaUtil.isContextBeforeAfterCall(call)) {
                return getUpdatedPresentation(value, AllIcons.Nodes.Method);
            }
        }
        // Non-calls and calls of no Shoulda kind keep the Test::Unit presentation.
        return super.getPresentation();
    }

    private static ItemPresentation getUpdatedPresentation(@NotNull RPsiElement value, @NotNull Icon newIcon) {
        ItemPresentation presentation = value.getPresentation();
        if (presentation == null) {
            logger.error("Presentation isn't defined for " + value.getClass().getName() + ".\n" + value.getText());
        }
        // Only the presentable text is kept; location text and the closed-state icon are left
        // null.
        return new PresentationData(presentation.getPresentableText(),
                null, newIcon, null);
    }
}

/*
 * Structure-view model for Shoulda files that reuses the Test::Unit model, adds plain calls to the
 * element classes it accepts, roots the tree in a Shoulda element over the whole file, and decides
 * expandability from the Shoulda kind of each call.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.structure.RTUnitStructureViewModel;

public class ShouldaStructureViewModel extends RTUnitStructureViewModel {
    /**
     * The copy is one slot longer than the Test::Unit array; for example, with 3 Test::Unit
     * classes, slots 0 to 2 are copied and slot 3 is filled with RCall by the static block below,
     * which runs after this initializer because it comes later in the source.
     */
    protected final static Class[] SHOULD_SUITABLE_CLASSES =
            Arrays.copyOf(TUNIT_SUITABLE_CLASSES, TUNIT_SUITABLE_CLASSES.length + 1, Class[].class);

    static {
        SHOULD_SUITABLE_CLASSES[TUNIT_SUITABLE_CLASSES.length] = RCall.class;
    }

    public ShouldaStructureViewModel(final RFile psiFile, @Nullable final Editor editor) {
        super(psiFile, editor, true);
    }

    @Override
    protected @NotNull Class[] getSuitableClasses() {
        return SHOULD_SUITABLE_CLASSES;
    }

    @Override
    @NotNull
    public StructureViewTreeElement getRoot() {
        // The root gets false; deeper elements inherit it through createTreeElement.
        return new ShouldaStructureViewElement(getPsiFile(), false);
    }

    @Override
    public boolean isAlwaysLeaf(final StructureViewTreeElement structureViewTreeElement) {
        // A leaf decision from the Test::Unit model always stands.
        if (super.isAlwaysLeaf(structureViewTreeElement)) {
            return true;
        }
        final Object value = structureViewTreeElement.getValue();

        //noinspection IfStatementWithTooManyBranches
        if (!(value instanceof RPossibleCall)) {
            return false;
        }
        // Examples and context before/after calls never expand, whatever they contain.
        if (ShouldaUtil.isExampleCall((RPossibleCall) value) || ShouldaUtil.isContextBeforeAfterCall((RPossibleCall) value)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAlwaysShowsPlus(StructureViewTreeElement structureViewTreeElement) {
        if (super.isAlwaysShowsPlus(structureViewTreeElement)) {
            return true;
        }
        final Object value = structureViewTreeElement.getValue();
        // Example groups show an expand marker even before their children are computed.
        return (value instanceof RPossibleCall) && ShouldaUtil.isExampleGroupCall((RPossibleCall) value);
    }
}

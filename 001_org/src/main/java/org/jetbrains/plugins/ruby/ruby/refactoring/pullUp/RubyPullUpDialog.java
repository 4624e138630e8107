/*
 * Presents a dialog for pulling selected members of a Ruby class or module up into a target
 * container that the user picks. The instance and static candidate containers are merged into one
 * name-sorted set, and that set fills a combo box. Picking an entry reloads the member rows for
 * that target from the member info storage and passes the target to the table's model.
 * checkConflicts runs writability and conflict checks before the move. isStatic and
 * MyMemberInfoModel test the chosen target against the two candidate lists to decide how members
 * move and which rows can be ticked.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pullUp;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.AbstractUsesDependencyMemberInfoModel;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.util.containers.MultiMap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassCellRenderer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.UpDirectedMembersMovingDialog;

public class RubyPullUpDialog extends UpDirectedMembersMovingDialog {
    private JComboBox superClassCombo;
    /**
     * Ordered by display text from RubyClassCellRenderer.getClassText, so the combo lists targets
     * alphabetically.
     */
    private final Collection<RContainer> superClassCandidates;
    /**
     * Targets that can take instance members; checked against the selection in isStatic and
     * isMemberEnabled.
     */
    private final Collection<RContainer> instanceContainers;
    /**
     * Targets that can take static members; a container may also appear in instanceContainers.
     */
    private final Collection<RContainer> staticContainers;
    private final RubyMemberInfoStorage memberInfoStorage;

    public RubyPullUpDialog(Project project, RContainer sourceContainer,
                             final Collection<RContainer> instanceContainers,
                             final Collection<RContainer> staticContainers,
                             final RubyMemberInfoStorage memberInfoStorage) {
        super(project, sourceContainer);
        this.memberInfoStorage = memberInfoStorage;
        this.instanceContainers = instanceContainers;
        this.staticContainers = staticContainers;
        // A TreeSet treats a comparator result of zero as a duplicate. A container found in both
        // lists therefore shows once, and so do two containers that render to the same text.
        superClassCandidates = new TreeSet<RContainer>(new Comparator<RContainer>() {
            public int compare(RContainer class1, RContainer class2) {
                return RubyClassCellRenderer.getClassText(class1).compareTo(RubyClassCellRenderer.getClassText(class2));
            }
        });
        superClassCandidates.addAll(instanceContainers);
        superClassCandidates.addAll(staticContainers);
        // Starts with the source class's own members; updateMemberInfos replaces this with the
        // list for the selected target once the combo exists.
        myMemberInfos = this.memberInfoStorage.getClassMemberInfos(myClass);
        setTitle(RefactoringBundle.message("pull.members.up.title"));
        // Every field above is assigned before init() is called.
        init();
    }

    protected DependencyMemberInfoModel<RPsiElement,RubyMemberInfo> createMemberInfoModel(){
        return new MyMemberInfoModel(myClass);
    }

    protected String getHelpId() {
        return "refactoring.pullMembersUp";
    }

    protected JComponent createNorthPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The label and the combo sit on consecutive rows, each spanning the full width and
        // stretching in both directions.
        gbc.insets = new Insets(4, 8, 4, 8);
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        JLabel classLabel = new JLabel();

        panel.add(classLabel, gbc);


        // Items keep the set's text order, and a non-empty array makes the first item the initial
        // selection.
        superClassCombo = new JComboBox(superClassCandidates.toArray());
        superClassCombo.setRenderer(new RubyClassCellRenderer());

        // Any container that is not an RClass is treated as an RModule for its qualified name.
        String className = myClass instanceof RClass? ((RClass) myClass).getQualifiedName(): ((RModule) myClass).getQualifiedName();
        classLabel.setText(RefactoringBundle.message("pull.up.members.to", className));
        classLabel.setLabelFor(superClassCombo);
        superClassCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A change of selection also fires a DESELECTED event for the old item; filtering
                // on SELECTED makes the reload run once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateMemberInfos();
                    // When the selection panel is not built yet, only myMemberInfos is refreshed;
                    // the table and model are updated only once the panel exists.
                    if (myMemberSelectionPanel != null) {
                        ((MyMemberInfoModel) myMemberInfoModel).setSuperClass(getSuperClass());
                        // Hands the reloaded list to the table and then tells it to redraw with
                        // the new rows.
                        myMemberSelectionPanel.getTable().setMemberInfos(myMemberInfos);
                        myMemberSelectionPanel.getTable().fireExternalDataChange();
                    }
                }
            }
        });

        gbc.gridy++;

        panel.add(superClassCombo, gbc);

        // Loads the rows for the initially selected target, replacing the source-class list set in
        // the constructor.
        updateMemberInfos();

        return panel;
    }

    private void updateMemberInfos() {
        // With no candidates the combo has no selection, and null is passed to the storage.
        final RContainer superClass = (RContainer) superClassCombo.getSelectedItem();
        myMemberInfos = memberInfoStorage.getIntermediateMemberInfosList(superClass);
    }

    /**
     * Returns false at once when the target or the members cannot be written. Otherwise any
     * conflicts are shown, and the result is whether the user accepted them; no conflicts returns
     * true.
     */
    public boolean checkConflicts() {
        final Collection<RubyMemberInfo> infos = getSelectedMemberInfos();
        final RContainer superClass = getSuperClass();

        if (!checkWritable(superClass, infos)) return false;

        final MultiMap<PsiElement,String> conflicts = PullUpConflictsUtil.checkConflicts(infos, myClass, superClass);
        if (!conflicts.isEmpty()) {
            ConflictsDialog conflictsDialog = new ConflictsDialog(myClass.getProject(), conflicts);
            conflictsDialog.show();
            final boolean ok = conflictsDialog.isOK();
            // Declining while the conflicts dialog's show-conflicts flag is set also closes this
            // dialog with the cancel code.
            if (!ok && conflictsDialog.isShowConflicts()) close(CANCEL_EXIT_CODE);
            return ok;
        }

        return true;
    }

    @Nullable
    public RContainer getSuperClass() {
        // Null until createNorthPanel has built the combo, and null when it has no selection.
        return superClassCombo != null ? (RContainer) superClassCombo.getSelectedItem() : null;
    }

    public boolean isStatic(){
        final RContainer superClass = getSuperClass();
        // True only for a static-only target: a container in both lists gives false, as does a
        // null selection.
        return staticContainers.contains(superClass) && !instanceContainers.contains(superClass);
    }
    
    protected String getMembersBorderTitle() {
        return RefactoringBundle.message("members.to.be.pulled.up");
    }

    /**
     * Created through createMemberInfoModel with the target selected at that moment; the combo
     * listener later updates it through setSuperClass.
     */
    private class MyMemberInfoModel extends AbstractUsesDependencyMemberInfoModel<RPsiElement, RContainer, RubyMemberInfo> {

        public MyMemberInfoModel(final RContainer aClass){
            super(aClass, RubyPullUpDialog.this.getSuperClass(), false);
        }

        public boolean isMemberEnabled(RubyMemberInfo member){
            final RContainer superClass = RubyPullUpDialog.this.getSuperClass();
            // Module targets must be listed for the member's kind: static members need the module
            // in staticContainers, instance members need it in instanceContainers. Class targets
            // skip this test.
            if(member.isStatic() && (superClass instanceof RModule)){
                if(!staticContainers.contains(superClass)){
                    return false;
                }
            } else if(!member.isStatic() && (superClass instanceof RModule)){
                if(!instanceContainers.contains(superClass)){
                    return false;
                }
            }

            // A constant with any reference that resolves to the target itself is disabled.
            final RPsiElement element = member.getMember();
            if(element instanceof RConstant){
                for(PsiReference reference : element.getReferences()){
                    if(reference.resolve() == superClass){
                        return false;
                    }
                }
            }

            // With no target the remaining members stay enabled; otherwise a member the storage
            // reports as duplicated in the target is disabled.
            return superClass == null || !memberInfoStorage.getDuplicatedMemberInfos(superClass).contains(member);
        }

        /**
         * No member can be made abstract during this move.
         */
        public boolean isAbstractEnabled(RubyMemberInfo member){
            return false;
        }

        public int checkForProblems(@NotNull final RubyMemberInfo member) {
            // Ticked members report OK without running the dependency check.
            if (member.isChecked()) return OK;
            return super.checkForProblems(member);
        }

        // Errors on static members are reported as warnings only
        protected int doCheck(@NotNull final RubyMemberInfo memberInfo, final int problem) {
            if(problem == ERROR && memberInfo.isStatic()){
                return WARNING;
            } else {
                return problem;
            }
        }
    }

}

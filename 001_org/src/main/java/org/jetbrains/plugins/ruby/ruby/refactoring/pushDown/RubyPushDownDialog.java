/*
 * Shows a dialog for choosing which members of a Ruby class or module to push down. The north
 * panel names the source. The center panel shows a member table backed by the storage's infos for
 * that source and a dependency model over them. On OK, the checked and enabled infos go to the
 * processor before it is run. Constants are never enabled, so they are never handed to the
 * processor.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.classMembers.UsedByDependencyMemberInfoModel;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberSelectionPanel;

public class RubyPushDownDialog extends RefactoringDialog {
    private final List<RubyMemberInfo> memberInfos;
    private final RContainer sourceClass;
    private final RubyPushDownProcessor processor;
    /**
     * Created in createCenterPanel; getSelectedMemberInfos needs it to be set.
     */
    private MemberInfoModel<RPsiElement, RubyMemberInfo> memberInfoModel;

    public RubyPushDownDialog(final Project project, final RContainer aClass, final RubyMemberInfoStorage memberInfoStorage, RubyPushDownProcessor processor) {
        super(project, true);
        // Fixed at construction; the selection is later read from the check state of these same
        // objects.
        memberInfos = memberInfoStorage.getClassMemberInfos(aClass);
        sourceClass = aClass;
        this.processor = processor;
        setTitle(RefactoringBundle.message("push.members.down.title"));
        init();
    }

    protected String getHelpId() {
        return "refactoring.pushMembersDown";
    }

    protected void doAction() {
        // Does nothing unless the OK action is enabled.
        if (!isOKActionEnabled()) return;
        // The processor receives the selection before invokeRefactoring runs it.
        processor.prepare(getSelectedMemberInfos());
        invokeRefactoring(processor);
    }

    protected JComponent createNorthPanel() {
        final GridBagConstraints gbConstraints = new GridBagConstraints();
        final JPanel panel = new JPanel(new GridBagLayout());
        gbConstraints.insets = new Insets(4, 0, 4, 8);

        gbConstraints.weighty = 1;
        gbConstraints.weightx = 1;
        gbConstraints.gridy = 0;
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.anchor = GridBagConstraints.WEST;
        // Any container that is not an RClass is treated as an RModule for its qualified name.
        String className = sourceClass instanceof RClass? ((RClass) sourceClass).getQualifiedName(): ((RModule) sourceClass).getQualifiedName();
        final JLabel label = new JLabel(RefactoringBundle.message("push.members.from.0.down.label", className));
        panel.add(label, gbConstraints);

        return panel;
    }

    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        RubyMemberSelectionPanel selectionPanel = new RubyMemberSelectionPanel(RefactoringBundle.message("members.to.be.pushed.down.panel.title"), memberInfos, null);
        panel.add(selectionPanel, BorderLayout.CENTER);

        memberInfoModel = new MyMemberInfoModel();
        // An initial change covering all infos lets the model compute its state before the table
        // first consults it.
        memberInfoModel.memberInfoChanged(new MemberInfoChange(memberInfos));
        selectionPanel.getTable().setMemberInfoModel(memberInfoModel);
        // As a listener, the model recomputes its state on later check changes in the table.
        selectionPanel.getTable().addMemberInfoChangeListener(memberInfoModel);
        return panel;
    }

    public Collection<RubyMemberInfo> getSelectedMemberInfos() {
        final ArrayList<RubyMemberInfo> list = new ArrayList<RubyMemberInfo>(memberInfos.size());
        for (final RubyMemberInfo info : memberInfos) {
            // Both ticked and enabled are required: a ticked constant is still left out, because
            // isMemberEnabled rejects every RConstant.
            if (info.isChecked() && memberInfoModel.isMemberEnabled(info)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * A dependency model over the source class; its only override rules out constants.
     */
    private class MyMemberInfoModel extends UsedByDependencyMemberInfoModel<RPsiElement, RContainer, RubyMemberInfo> {
        public MyMemberInfoModel() {
            super(sourceClass);
        }

        public boolean isMemberEnabled(final RubyMemberInfo memberInfo) {
            return !(memberInfo.getMember() instanceof RConstant);    
        }
    }
}

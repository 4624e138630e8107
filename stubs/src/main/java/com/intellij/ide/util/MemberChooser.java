// Stand-in of the host platform: a dialog listing members, grouped under their classes, to choose some of.
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with one flat list of the given members and a documentation checkbox beneath it; unlike
 * the host's chooser, which shows the members in a tree under their classes, nothing is grouped
 * here.
 */
public class MemberChooser<T extends ClassMember> extends DialogWrapper {
    protected final T[] myElements;
    private final JList<T> myList;
    private final JCheckBox myCopyJavadoc = new JCheckBox("Copy documentation");

    public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project) {
        super(project, true);
        myElements = elements;
        myList = new JList<>(elements);
        myList.setSelectionMode(allowMultiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        if (!allowEmptySelection && elements.length > 0) myList.setSelectedIndex(0);
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(myList), BorderLayout.CENTER);
        panel.add(myCopyJavadoc, BorderLayout.SOUTH);
        return panel;
    }

    public void setCopyJavadocVisible(boolean visible) {
        myCopyJavadoc.setVisible(visible);
    }

    public void selectElements(ClassMember[] elements) {
        final List<Integer> indices = new ArrayList<>();
        for (ClassMember element : elements) {
            for (int i = 0; i < myElements.length; i++) {
                if (myElements[i].equals(element)) indices.add(i);
            }
        }
        myList.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
    }

    /** The chosen members; null when the dialog was cancelled. */
    public List<T> getSelectedElements() {
        return getExitCode() == CANCEL_EXIT_CODE ? null : myList.getSelectedValuesList();
    }
}

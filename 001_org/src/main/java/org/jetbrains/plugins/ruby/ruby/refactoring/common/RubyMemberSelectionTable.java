/*
 * Shows members in a two-column table, a check box and the member's display name, with the table
 * model reading and writing the RubyMemberInfo objects directly. Checking a box in column 0 sets
 * the info's check, then tells each listener of a change holding that one member, then redraws the
 * whole table. The member info model, once set, decides which rows can be edited; until then every
 * check box can. setMemberInfos swaps the list the model reads without redrawing, so
 * fireExternalDataChange must follow it.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.classMembers.MemberInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Members with a check box each: the checked ones are those to move. A member the model disables can't be
 * checked; listeners hear of each change of checks.
 */
public class RubyMemberSelectionTable extends JTable {
  /**
   * The list the model reads on every call; it is kept as given, not copied, so checks set here
   * show wherever the same RubyMemberInfo objects are held.
   */
  private List<RubyMemberInfo> myMemberInfos;
  /**
   * Null until setMemberInfoModel is called; while null, every check box is editable.
   */
  private MemberInfoModel<RPsiElement, RubyMemberInfo> myMemberInfoModel;
  /**
   * Told of each check change, in the order they were added.
   */
  private final List<MemberInfoChangeListener<RPsiElement, RubyMemberInfo>> myListeners =
    new ArrayList<MemberInfoChangeListener<RPsiElement, RubyMemberInfo>>();

  public RubyMemberSelectionTable(@NotNull final List<RubyMemberInfo> memberInfos) {
    myMemberInfos = memberInfos;
    setModel(new AbstractTableModel() {
      public int getRowCount() {
        return myMemberInfos.size();
      }

      public int getColumnCount() {
        // Column 0 holds the check box, column 1 the display name.
        return 2;
      }

      public Class<?> getColumnClass(final int column) {
        // Boolean lets JTable draw and edit column 0 as a check box.
        return column == 0 ? Boolean.class : String.class;
      }

      public Object getValueAt(final int row, final int column) {
        final RubyMemberInfo info = myMemberInfos.get(row);
        return column == 0 ? info.isChecked() : info.getDisplayName();
      }

      public boolean isCellEditable(final int row, final int column) {
        // Only the check box column can be edited, and only for members the model enables.
        return column == 0 && (myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(myMemberInfos.get(row)));
      }

      public void setValueAt(final Object value, final int row, final int column) {
        final RubyMemberInfo info = myMemberInfos.get(row);
        // Any value but Boolean.TRUE unchecks the member.
        info.setChecked(Boolean.TRUE.equals(value));
        final MemberInfoChange<RPsiElement, RubyMemberInfo> change =
          new MemberInfoChange<RPsiElement, RubyMemberInfo>(Collections.singletonList(info));
        for (MemberInfoChangeListener<RPsiElement, RubyMemberInfo> listener : myListeners) {
          listener.memberInfoChanged(change);
        }
        // The whole table is redrawn, since a listener may have changed which other rows are
        // enabled.
        fireTableDataChanged();
      }
    });
  }

  public void setMemberInfoModel(final MemberInfoModel<RPsiElement, RubyMemberInfo> model) {
    myMemberInfoModel = model;
  }

  public void addMemberInfoChangeListener(final MemberInfoChangeListener<RPsiElement, RubyMemberInfo> listener) {
    myListeners.add(listener);
  }

  public void setMemberInfos(@NotNull final List<RubyMemberInfo> memberInfos) {
    // Nothing is redrawn here; call fireExternalDataChange after.
    myMemberInfos = memberInfos;
  }

  /**
   * Shows the members anew after they were changed elsewhere.
   */
  public void fireExternalDataChange() {
    ((AbstractTableModel) getModel()).fireTableDataChanged();
  }
}

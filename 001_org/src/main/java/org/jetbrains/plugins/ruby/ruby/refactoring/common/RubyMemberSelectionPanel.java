package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The titled table of the members a refactoring may move.
 */
public class RubyMemberSelectionPanel extends JPanel {
  private final RubyMemberSelectionTable myTable;

  /**
   * @param abstractColumnHeader the header of a column to make members abstract; Ruby members have none
   */
  public RubyMemberSelectionPanel(@NotNull final String title, @NotNull final List<RubyMemberInfo> memberInfos,
                                  @Nullable final String abstractColumnHeader) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder(title));
    myTable = new RubyMemberSelectionTable(memberInfos);
    add(new JScrollPane(myTable), BorderLayout.CENTER);
  }

  public RubyMemberSelectionTable getTable() {
    return myTable;
  }
}

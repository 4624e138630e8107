/*
 * Renders each list entry as a new panel holding the Ruby icon and the entry's text. The parts
 * that the current speed-search matcher matches are highlighted using red-accented attributes over
 * the normal list colors. The popup hands in the matcher through setPatternMatcher, and every
 * later render reads it. Each call builds a fresh panel and label instead of configuring and
 * returning the renderer itself.
 */
package org.jetbrains.plugins.ruby.tasks.backup;

import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.text.Matcher;
import com.intellij.util.text.MatcherHolder;
import com.intellij.util.ui.UIUtil;

import icons.RubyIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Implementation, that matches a specific task
 */
public class BackupCellRenderer extends DefaultListCellRenderer implements MatcherHolder {
  /**
   * Holds whatever matcher was last set and is read on every render; it stays null until
   * setPatternMatcher is first called.
   */
  private Matcher patternMatcher;

  //Overwrite highlighting
  private final SimpleTextAttributes selectedAttributes = new SimpleTextAttributes(
    UIUtil.getListSelectionBackground(),
    UIUtil.getListSelectionForeground(),
    JBColor.RED,
    SimpleTextAttributes.STYLE_PLAIN
  );

  /**
   * Counterpart of the selected attributes for unselected rows; getListCellRendererComponent picks
   * one of the two per row from isSelected.
   */
  private final SimpleTextAttributes regularAttributes = new SimpleTextAttributes(
    UIUtil.getListBackground(),
    UIUtil.getListForeground(),
    JBColor.RED,
    SimpleTextAttributes.STYLE_PLAIN
  );

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.setOpaque(true);
    // The panel is opaque and is itself returned as the cell, so it must paint the selection or
    // plain list colors on its own.
    final Color bg = isSelected? UIUtil.getListSelectionBackground() : UIUtil.getListBackground();
    final Color fg = isSelected? UIUtil.getListSelectionForeground() : UIUtil.getListForeground();

    wrapper.setBackground(bg);
    wrapper.setForeground(fg);
    
    SimpleTextAttributes attributes = isSelected ? selectedAttributes : regularAttributes;

    final SimpleColoredComponent label = new SimpleColoredComponent();
    label.setIcon(RubyIcons.Ruby.Ruby);
    // Two leading spaces keep the text apart from the icon. The row's background and the selection
    // flag are passed along so that the highlighted fragments match the rest of the row.
    SpeedSearchUtil.appendColoredFragmentForMatcher("  " + value.toString(), label, attributes, patternMatcher, bg, isSelected);
    // WEST keeps the label at its preferred width on the left, with the panel's own background
    // filling the rest of the row.
    wrapper.add(label, BorderLayout.WEST);
    return wrapper;
  }

  @Override
  public void setPatternMatcher(Matcher matcher) {
    this.patternMatcher = matcher;
  }
}

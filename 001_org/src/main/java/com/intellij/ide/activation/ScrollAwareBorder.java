/*
 * Frames the scrolled error text with a plain line border. The border's insets stay constant even
 * when it paints nothing, so the layout does not shift when scrolling becomes needed.
 */
package com.intellij.ide.activation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

class ScrollAwareBorder extends LineBorder {
  final ErrorDialogRunnable owner;
  final JScrollPane scrollPane;

  ScrollAwareBorder(ErrorDialogRunnable owner, Color color, int thickness, JScrollPane scrollPane) {
    super(color, thickness);
    this.owner = owner;
    this.scrollPane = scrollPane;
  }

  @Override
  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
    // the border is only drawn while the vertical scroll bar is shown
    if (RuntimeFlags.bypass || this.scrollPane.getVerticalScrollBar().isVisible())
      super.paintBorder(component, g, x, y, width, height);
  }
}

/*
 * A label that always reports another label's preferred size, so it reserves the room that label
 * would take whatever text it shows itself.
 */
package com.intellij.ide.activation;

import java.awt.Dimension;

import javax.swing.JLabel;

class InvisibleSizeLabel extends JLabel {
  final JLabel invisibleSizeBase;
  final ActivationDialog dialog;

  InvisibleSizeLabel(ActivationDialog dialog, JLabel invisibleSizeBase) {
    this.dialog = dialog;
    this.invisibleSizeBase = invisibleSizeBase;
  }

  @Override
  public Dimension getPreferredSize() {
    return this.invisibleSizeBase.getPreferredSize();
  }
}

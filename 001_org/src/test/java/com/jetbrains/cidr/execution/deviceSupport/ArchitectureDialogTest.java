/*
 * Checks that the architecture dialog lists one row per known architecture, keeps OK disabled
 * until a row is chosen, and returns the chosen architecture.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.ui.components.JBList;
import org.junit.Test;

import java.awt.Component;

import static org.junit.Assert.*;

public class ArchitectureDialogTest {
  @Test
  public void listsArchitecturesAndReturnsTheChosenOne() {
    ArchitectureDialog dialog = new ArchitectureDialog(null, "iPad99,1", "Anna's iPad");
    assertFalse(dialog.isOKActionEnabled());
    JBList list = null;
    for (Component component : dialog.$$$getRootComponent$$$().getComponents()) {
      if (component instanceof JBList) list = (JBList)component;
    }
    assertEquals(AMDeviceManager.AMDeviceDatabase.ARCHS_DESCENDING.size(), list.getModel().getSize());
    // Index 1 is the second row of the descending list, which the test expects to be armv7s.
    list.setSelectedIndex(1);
    assertTrue(dialog.isOKActionEnabled());
    assertEquals("armv7s", dialog.getResult());
  }
}

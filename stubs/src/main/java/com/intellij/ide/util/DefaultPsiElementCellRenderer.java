// Stand-in of the host platform: shows PSI elements in lists by their name, or their text when they have none.
package com.intellij.ide.util;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;

public class DefaultPsiElementCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String text = String.valueOf(value);
        if (value instanceof NavigationItem && ((NavigationItem) value).getName() != null) {
            text = ((NavigationItem) value).getName();
        }
        else if (value instanceof PsiElement) {
            text = ((PsiElement) value).getText();
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}

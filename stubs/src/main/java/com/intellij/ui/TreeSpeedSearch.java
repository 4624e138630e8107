// Stand-in of the host platform: type-to-find in a tree. Typed characters make the prefix (Escape or Backspace
// to empty clears it); while there is one, the search is active and the first row whose text matches is selected.
package com.intellij.ui;

import com.intellij.ui.speedSearch.SpeedSearchSupply;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class TreeSpeedSearch extends SpeedSearchSupply {
    protected final JTree myComponent;
    private final SpeedSearchComparator myComparator = new SpeedSearchComparator();
    private String myPrefix = "";

    public TreeSpeedSearch(JTree tree) {
        super(tree);
        myComponent = tree;
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c == KeyEvent.VK_ESCAPE) setPrefix("");
                else if (c == KeyEvent.VK_BACK_SPACE) setPrefix(myPrefix.isEmpty() ? "" : myPrefix.substring(0, myPrefix.length() - 1));
                else if (!Character.isISOControl(c)) setPrefix(myPrefix + c);
            }
        });
    }

    private void setPrefix(String prefix) {
        if (prefix.equals(myPrefix)) return;
        myPrefix = prefix;
        onSearchFieldUpdated(prefix);
        refreshSelection();
    }

    @Override
    public boolean isPopupActive() {
        return !myPrefix.isEmpty();
    }

    @Override
    public String getEnteredPrefix() {
        return myPrefix.isEmpty() ? null : myPrefix;
    }

    public SpeedSearchComparator getComparator() {
        return myComparator;
    }

    protected void onSearchFieldUpdated(String pattern) {
    }

    /** The text a row (its tree path) is matched by: the path's last node as text. */
    protected String getElementText(Object element) {
        return String.valueOf(((TreePath) element).getLastPathComponent());
    }

    /** Selects the first row whose text matches the prefix. */
    public void refreshSelection() {
        if (myPrefix.isEmpty()) return;
        for (int row = 0; row < myComponent.getRowCount(); row++) {
            TreePath path = myComponent.getPathForRow(row);
            if (myComparator.matchingFragments(myPrefix, getElementText(path)) != null) {
                myComponent.setSelectionPath(path);
                return;
            }
        }
    }
}

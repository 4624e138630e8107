// Stand-in of the host platform: orders a structure view node's children while it is on; ALPHA_SORTER by their
// presentable text.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;

import java.util.Comparator;

public interface Sorter extends TreeAction {
    Sorter[] EMPTY_ARRAY = new Sorter[0];

    Comparator getComparator();

    boolean isVisible();

    Sorter ALPHA_SORTER = new Sorter() {
        @Override
        public Comparator getComparator() {
            return (Comparator<Object>) (o1, o2) -> text(o1).compareToIgnoreCase(text(o2));
        }

        private String text(Object o) {
            ItemPresentation presentation = o instanceof TreeElement ? ((TreeElement) o).getPresentation() : null;
            String text = presentation != null ? presentation.getPresentableText() : null;
            return text != null ? text : String.valueOf(o);
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public ActionPresentation getPresentation() {
            // The host's alphabetical sorter also gives its presentation a sort icon; this stub
            // passes none.
            return new ActionPresentationData("Sort Alphabetically", "Sort Alphabetically", null);
        }

        @Override
        public String getName() {
            return "ALPHA_COMPARATOR";
        }
    };
}

// Stand-in of the host platform: hands out the alignments of a block's children by their element types.
package com.intellij.formatting.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AlignmentStrategy {
    private static final AlignmentStrategy NULL_STRATEGY = new AlignmentStrategy() {
        @Override
        public Alignment getAlignment(IElementType parentType, IElementType childType) {
            return null;
        }
    };

    public static AlignmentStrategy getNullStrategy() {
        return NULL_STRATEGY;
    }

    public Alignment getAlignment(IElementType childType) {
        return getAlignment(null, childType);
    }

    public abstract Alignment getAlignment(IElementType parentType, IElementType childType);

    /** One alignment per child type; renewing a type starts a new group of aligned blocks. */
    public static class AlignmentPerTypeStrategy extends AlignmentStrategy {
        private final Map<IElementType, Alignment> myAlignments = new HashMap<>();
        private final boolean myAllowBackwardShift;

        public AlignmentPerTypeStrategy(Set<IElementType> types, boolean allowBackwardShift) {
            myAllowBackwardShift = allowBackwardShift;
            for (IElementType type : types) {
                myAlignments.put(type, Alignment.createAlignment(allowBackwardShift));
            }
        }

        /**
         * The parent type is ignored here; the platform's per-type strategy can be tied to a
         * parent type and then gives null for children of other parents.
         */
        @Override
        public Alignment getAlignment(IElementType parentType, IElementType childType) {
            return myAlignments.get(childType);
        }

        public void renewAlignment(IElementType type) {
            myAlignments.put(type, Alignment.createAlignment(myAllowBackwardShift));
        }
    }
}

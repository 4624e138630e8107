// Stand-in of the host platform: an immutable set of element types.
package com.intellij.psi.tree;

import java.util.BitSet;

public final class TokenSet {
    public static final TokenSet EMPTY = new TokenSet(new BitSet());

    private final BitSet myBits;

    private TokenSet(BitSet bits) {
        myBits = bits;
    }

    public static TokenSet create(IElementType... types) {
        final BitSet bits = new BitSet();
        for (IElementType type : types) {
            if (type != null) bits.set(type.getIndex());
        }
        return new TokenSet(bits);
    }

    public static TokenSet orSet(TokenSet... sets) {
        final BitSet bits = new BitSet();
        for (TokenSet set : sets) bits.or(set.myBits);
        return new TokenSet(bits);
    }

    public static TokenSet andSet(TokenSet a, TokenSet b) {
        final BitSet bits = (BitSet) a.myBits.clone();
        bits.and(b.myBits);
        return new TokenSet(bits);
    }

    public static TokenSet andNot(TokenSet a, TokenSet b) {
        final BitSet bits = (BitSet) a.myBits.clone();
        bits.andNot(b.myBits);
        return new TokenSet(bits);
    }

    public boolean contains(IElementType type) {
        return type != null && myBits.get(type.getIndex());
    }

    public IElementType[] getTypes() {
        // A fresh array is built on each call; the platform builds it once and returns that same
        // array afterwards.
        final IElementType[] result = new IElementType[myBits.cardinality()];
        int i = 0;
        for (int idx = myBits.nextSetBit(0); idx >= 0; idx = myBits.nextSetBit(idx + 1)) {
            result[i++] = IElementType.find((short) idx);
        }
        return result;
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(getTypes());
    }
}

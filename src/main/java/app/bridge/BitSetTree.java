/*
 * Keeps a growable list of bits in 64-bit chunks linked through child, so bit i lives in chunk i /
 * 64 at position i % 64. insertBit and removeBit shift all later bits up or down, carrying the
 * boundary bit between neighbouring chunks. countBelow counts set bits before an index across the
 * chain.
 */
package app.bridge;


public final class BitSetTree {
    // 1 for a bit set created empty, 0 for one read from a message
    public final int kind;
    public long bits;
    public Object child;

    public BitSetTree() {
        this.kind = 1;
        this.bits = 0;
    }

    public BitSetTree(MessageBuffer msgBuffer) {
        this.kind = 0;
        this.bits = msgBuffer.readLong();
        this.child = msgBuffer.readBytes();
    }

    public void clearAll() {
        this.bits = 0;
        BitSetTree bitSetTree = (BitSetTree) this.child;
        if (bitSetTree != null) {
            bitSetTree.clearAll();
        }
    }

    public void ensureChild() {
        if (((BitSetTree) this.child) == null) {
            this.child = new BitSetTree();
        }
    }

    /**
     * Counts set bits at positions below i; bits 0b1011 with i 2 give 2, from bits 0 and 1. Past
     * 64 the whole chunk is counted and the rest is asked of child.
     */
    public int countBelow(int i) {
        if (((BitSetTree) this.child) == null) {
            if (i >= 64) {
                return Long.bitCount(this.bits);
            }
            return Long.bitCount(this.bits & ((1L << i) - 1L));
        }
        if (i < 64) {
            return Long.bitCount(this.bits & ((1L << i) - 1L));
        }
        return Long.bitCount(this.bits) + ((BitSetTree) this.child).countBelow(i - 64);
    }

    public void setBit(int i) {
        if (i >= 64) {
            ensureChild();
            ((BitSetTree) this.child).setBit(i - 64);
        } else {
            this.bits |= 1L << i;
        }
    }

    public void clearBit(int i) {
        if (i >= 64) {
            BitSetTree bitSetTree = (BitSetTree) this.child;
            if (bitSetTree != null) {
                bitSetTree.clearBit(i - 64);
                return;
            }
            return;
        }
        this.bits = (~(1L << i)) & this.bits;
    }

    public boolean getBit(int i) {
        // Reading past 63 creates an empty child chunk if none exists, so even a read can lengthen
        // the chain.
        if (i >= 64) {
            ensureChild();
            return ((BitSetTree) this.child).getBit(i - 64);
        }
        return (this.bits & (1L << i)) != 0;
    }

    public void insertBit(int i, boolean value) {
        if (i >= 64) {
            ensureChild();
            ((BitSetTree) this.child).insertBit(i - 64, value);
            return;
        }
        long current = this.bits;
        // carry keeps bit 63, which the shift pushes out; inserting true at 1 into 0b101 gives
        // 0b1011.
        boolean carry = (Long.MIN_VALUE & current) != 0;
        long lowMask = (1L << i) - 1L;
        this.bits = (((~lowMask) & current) << 1) | (current & lowMask);
        if (value) {
            setBit(i);
        } else {
            clearBit(i);
        }
        // The carried bit enters child at position 0 whenever there is a carry or a child already
        // exists, so later chunks shift along too.
        if (carry || ((BitSetTree) this.child) != null) {
            ensureChild();
            ((BitSetTree) this.child).insertBit(0, carry);
        }
    }

    public boolean removeBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((BitSetTree) this.child).removeBit(i - 64);
        }
        // Clears bit i and shifts higher bits down by one; removing bit 1 from 0b1101 gives 0b111
        // and returns false.
        long mask = 1L << i;
        boolean wasSet = (this.bits & mask) != 0;
        long cleared = (~mask) & this.bits;
        this.bits = cleared;
        long lowMask = mask - 1L;
        this.bits = (cleared & lowMask) | Long.rotateRight((~lowMask) & cleared, 1);
        BitSetTree bitSetTree = (BitSetTree) this.child;
        if (bitSetTree != null) {
            // Child's bit 0 moves up into bit 63 and is then removed from child, so the whole
            // chain stays contiguous.
            if (bitSetTree.getBit(0)) {
                setBit(63);
            }
            ((BitSetTree) this.child).removeBit(0);
        }
        return wasSet;
    }

    @Override
    public String toString() {
        // Chunks print from the last child down to this one, separated by xx; instances read from
        // a message use Object's default.
        switch (this.kind) {
            case 1:
                if (((BitSetTree) this.child) == null) {
                    return Long.toBinaryString(this.bits);
                }
                return ((BitSetTree) this.child).toString() + "xx" + Long.toBinaryString(this.bits);
            default:
                return super.toString();
        }
    }
}

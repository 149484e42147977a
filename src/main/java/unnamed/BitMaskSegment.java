/*
 * Holds a value and a bit count as one write segment, and writing passes both to the bit writer.
 * toString shows the low bitCount bits zero-padded; for example, value 5 and bitCount 4 give 16|5
 * = 21, which is "10101", and then "<0101>".
 */
package unnamed;

public final class BitMaskSegment extends WriteSegment {
    public final short bitCount;
    public final short value;

    public BitMaskSegment(WriteSegment writeSegment, int value, int bitCount) {
        super(writeSegment);
        // Both ints are narrowed to short, so only their low 16 bits are kept.
        this.value = (short) value;
        this.bitCount = (short) bitCount;
    }

    @Override
    public String toString() {
        // A leading marker bit keeps the zero padding; substring(1) strips it again
        int bits = (1 << bitCount) | (value & ((1 << bitCount) - 1));
        return "<" + Integer.toBinaryString(bits).substring(1) + ">";
    }

    @Override
    public void write(BitWriter bitWriter, byte[] bytes) {
        bitWriter.writeBits(this.value, this.bitCount);
    }
}

/*
 * Packs appended bits into an IntArray, bit n living at bit n % 32 of word n / 32, and prints them
 * back in append order.
 */
package unnamed

/** A growing array of bits, appended to in order. */
class BitWriter {
    private var bits = IntArray(1)
    private var size = 0

    /** Appends the low [count] bits of [value], most significant first. */
    fun writeBits(value: Int, count: Int) {
        require(count in 0..32) { "Num bits must be between 0 and 32" }
        for (i in count - 1 downTo 0) {
            // Doubles the word array when full: 32 bits, then 64, then 128.
            if (size == bits.size * 32) bits = bits.copyOf(bits.size * 2)
            if ((value shr i) and 1 != 0) bits[size / 32] = bits[size / 32] or (1 shl (size % 32))
            size++
        }
    }

    /** The bits written so far, as 0 and 1. */
    override fun toString(): String =
        (0 until size).joinToString("") { if (bits[it / 32] and (1 shl (it % 32)) != 0) "1" else "0" }
}

package unnamed

/** One piece of an encoding, linked to the piece written before it. */
abstract class WriteSegment(@JvmField val previous: WriteSegment?) {
    /** Appends this piece's bits; [bytes] is the text being encoded. */
    abstract fun write(bitWriter: BitWriter, bytes: ByteArray)
}

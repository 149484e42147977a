package unnamed

/** What a pool of arrays needs to know of the arrays it keeps. */
interface Pool<T> {
    /** Size of [array] in elements. */
    fun getElementSize(array: T): Int

    /** Name of the pool, for logs. */
    fun getName(): String

    /** Bytes one element takes. */
    fun getChunkSize(): Int

    fun newArray(length: Int): T
}

/*
 * Map helpers: a one-entry map copied into an immutable singleton, a capacity rule for presized
 * hash maps, and a shared empty map.
 */
package unnamed

import java.io.Serializable

// The Kotlin standard library keeps these three internal; MapsKt.kt calls them, so they are
// written here to behave as the library's do.

private const val INT_MAX_POWER_OF_TWO: Int = 1 shl (Int.SIZE_BITS - 2)

/** Returns an immutable map holding the only entry of this map. */
internal fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> =
    with(entries.iterator().next()) { java.util.Collections.singletonMap(key, value) }

/** Returns a hash map capacity that holds [expectedSize] entries without growing. */
internal fun mapCapacity(expectedSize: Int): Int = when {
    // Negative sizes pass through unchanged, so a HashMap built with the result rejects them.
    expectedSize < 0 -> expectedSize
    expectedSize < 3 -> expectedSize + 1
    // Sized for the 0.75 load factor, so 12 gives 17; sizes below 3 get one extra slot, so 2 gives
    // 3.
    expectedSize < INT_MAX_POWER_OF_TWO -> ((expectedSize / 0.75F) + 1.0F).toInt()
    else -> Int.MAX_VALUE
}

/** The shared empty read-only map; equal to every empty map. */
internal object EmptyMap : Map<Any?, Nothing>, Serializable {
    private const val serialVersionUID: Long = 8246714829545688274

    /**
     * Equal to any empty map, with hash 0 as the Map contract gives an empty map.
     */
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"

    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()

    /**
     * Deserializing yields this same object rather than a copy.
     */
    private fun readResolve(): Any = EmptyMap
}

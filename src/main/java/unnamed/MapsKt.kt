package unnamed

/**
 * Returns a read-only map containing all the entries from this map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<out K, V>.toMapOrEmpty(): Map<K, V> {
    // With two or more entries this is a fresh LinkedHashMap copy, so later changes to this map do
    // not show through.
    return when (size) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> this.toMutableMap()
    }
}

/**
 * Returns a [Map] containing the elements from the given collection of pairs.
 *
 * The returned map preserves the entry iteration order of the original collection.
 */
public fun <K, V> Iterable<Pair<K, V>>.toMapFromPairs(): Map<K, V> {
    if (this is Collection<Pair<K, V>>) {
        // A known size lets the result be presized through mapCapacity, avoiding rehashing while
        // filling.
        return when (size) {
            0 -> emptyMap()
            // A List gives the single pair by index. Other collections take it from an iterator.
            1 -> mapOf(if (this is List<Pair<K, V>>) this[0] else iterator().next())
            else -> this.toMapTo(LinkedHashMap<K, V>(mapCapacity(size)))
        }
    }
    // Plain iterables have no size up front. They fill a growing map first, then shrink to the
    // empty or singleton form when they hold 0 or 1 entries.
    return this.toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

/**
 * Returns an optimized read-only map containing all the entries from this read-only map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> = when (size) {
    0 -> emptyMap()
    1 -> toSingletonMap()
    else -> this
}

/**
 * Populates and returns the [destination] mutable map with key-value pairs
 * from the given collection of pairs.
 */
public fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M {
    destination.putAllPairs(this)
    return destination
}

/**
 * Appends all key-value pairs from the given collection of pairs
 * to this [MutableMap].
 */
public fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>) {
    for ((key, value) in pairs) {
        // When a key repeats, the later pair's value wins. In a LinkedHashMap the key keeps its
        // first insertion position.
        put(key, value)
    }
}

/**
 * Returns a new [LinkedHashMap] holding all the entries of this map in their iteration order.
 */
public fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> {
    return LinkedHashMap(this)
}

/**
 * Returns the shared empty read-only map.
 */
@Suppress("UNCHECKED_CAST")
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

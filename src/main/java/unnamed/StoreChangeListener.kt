package unnamed

/** Told of every write to a [KeyValueStore] it is registered with. */
interface StoreChangeListener {
    fun onStoreChanged(store: KeyValueStore, key: String)
}

/*
 * Each value is stored as bytes with a type tag in a ConfigEntry row; the getters decode with
 * ByteBuffer in its default big-endian order, matching how putNullableLong encodes.
 */
package unnamed

import com.talvinor.android.database.ConfigEntry
import java.nio.ByteBuffer

/**
 * Typed settings over a [ConfigEntry.Dao]. A read of a key stored under another type gives null.
 * Every put tells the registered listeners which key changed.
 */
class KeyValueStore(private val dao: ConfigEntry.Dao) {
    private val listeners = LinkedHashSet<StoreChangeListener>()

    fun registerChangeListener(listener: StoreChangeListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /**
     * A tag mismatch reads as absent: a key stored with putLong gives null from getInt, never a
     * reinterpretation.
     */
    private fun read(key: String, type: Int): ByteBuffer? =
        dao[key]?.takeIf { it.valueType == type }?.let { ByteBuffer.wrap(it.value) }

    private fun write(key: String, type: Int, value: ByteArray?) {
        if (value == null) dao.delete(key) else dao.put(ConfigEntry().also {
            it.key = key
            it.valueType = type
            it.value = value
        })
        // Listeners are copied under the lock and called outside it, so one may register another
        // during notification; deletes notify too.
        synchronized(listeners) { listeners.toList() }.forEach { it.onStoreChanged(this, key) }
    }

    /**
     * Any nonzero stored byte reads as true.
     */
    fun getBoolean(key: String): Boolean? = read(key, ConfigEntry.TYPE_BOOLEAN)?.get()?.let { it != 0.toByte() }
    fun getBooleanOrDefault(key: String, default: Boolean) = getBoolean(key) ?: default
    /**
     * A stored value shorter than the type's width makes ByteBuffer throw
     * BufferUnderflowException.
     */
    fun getInt(key: String): Int? = read(key, ConfigEntry.TYPE_INT)?.int
    fun getLong(key: String): Long? = read(key, ConfigEntry.TYPE_LONG)?.long
    /**
     * The whole stored array is decoded as UTF-8.
     */
    fun getString(key: String): String? = read(key, ConfigEntry.TYPE_STRING)?.let { String(it.array(), Charsets.UTF_8) }

    fun putBoolean(key: String, value: Boolean) =
        write(key, ConfigEntry.TYPE_BOOLEAN, byteArrayOf(if (value) 1 else 0))

    fun putLong(key: String, value: Long) = putNullableLong(key, value)

    /** A null value removes the key. */
    fun putNullableLong(key: String, value: Long?) =
        write(key, ConfigEntry.TYPE_LONG, value?.let { ByteBuffer.allocate(8).putLong(it).array() })

    /** A null value removes the key. */
    fun putString(key: String, value: String?) =
        write(key, ConfigEntry.TYPE_STRING, value?.toByteArray(Charsets.UTF_8))
}

/*
 * Checks the typed settings of ProxyPreferences over its public and private key-value stores:
 * defaults derived from the user id, round trips, port validation, conversion of stored ints,
 * change events and how much resetState clears.
 */
package unnamed

import com.talvinor.android.database.ConfigEntry
import com.talvinor.android.database.PublicDatabase
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ProxyPreferencesTest {
    private val prefs = ProxyPreferences.instance

    /** Settings live for the whole test JVM: leave none of ours behind for other tests. */
    @After
    fun forget() {
        // Putting null makes a key unset again, so the next read falls back to its default, which
        // the first test relies on.
        for (key in listOf("portProxy", "portLocalDns", "portTransproxy", "node_select_mode", "v2board_cli_api_url"))
            prefs.publicStore.putString(key, null)
        prefs.publicStore.putNullableLong("profileId", null)
    }

    @Test
    fun settingsRoundTripAndDefaults() {
        prefs.publicStore.putString("portProxy", null)
        prefs.publicStore.putString("node_select_mode", null)
        // The default proxy port is 1080 plus userId, so it is 1080 for user 0, and
        // node_select_mode defaults to "smart".
        assertEquals(1080 + prefs.userId, prefs.proxyPort)
        assertEquals("smart", prefs.nodeSelectMode)
        prefs.initDefaults()
        // initDefaults writes the derived default into the store as a string.
        assertEquals((1080 + prefs.userId).toString(), prefs.publicStore.getString("portProxy"))
        prefs.proxyPort = 2080
        prefs.nodeSelectMode = "region"
        prefs.profileIdOrNull = 7L
        assertEquals(2080, prefs.proxyPort)
        assertEquals("region", prefs.nodeSelectMode)
        assertEquals(7L, prefs.profileIdOrNull)
        prefs.profileIdOrNull = null
        assertNull(prefs.profileIdOrNull)
        // profileId lives in the public store, profileIdOrNull in the private one
        prefs.profileId = 3L
        assertNull(prefs.profileIdOrNull)
    }

    @Test
    fun portsFallBackWhenInvalidAndIntValuesAreRewrittenAsStrings() {
        // Non-numeric text, a low port and a port beyond 65535 are all refused, and each read
        // gives 5450 plus userId.
        for (bad in listOf("abc", "80", "70000")) {
            prefs.publicStore.putString("portLocalDns", bad)
            assertEquals(bad, 5450 + prefs.userId, prefs.localDnsPort)
        }
        // The entry is written through the DAO as a typed int, using four big-endian bytes from
        // ByteBuffer, so the string setter is skipped.
        PublicDatabase.dao.put(ConfigEntry().apply {
            key = "portTransproxy"; valueType = ConfigEntry.TYPE_INT; value = ByteBuffer.allocate(4).putInt(9200).array()
        })
        assertEquals(9200, prefs.transproxyPort)
        // Reading the port turned the int entry into a string entry, so getString now sees "9200".
        assertEquals("9200", prefs.publicStore.getString("portTransproxy"))
        // a key read under another type than it was stored with is absent
        assertNull(prefs.publicStore.getLong("portTransproxy"))
    }

    @Test
    fun changeListenerIsToldOfEachPut() {
        val changed = mutableListOf<String>()
        prefs.privateStore.registerChangeListener(object : StoreChangeListener {
            override fun onStoreChanged(store: KeyValueStore, key: String) {
                if (store === prefs.privateStore) changed += key
            }
        })
        prefs.plugin = "obfs-local"
        prefs.isProxyApps = true
        // Putting null counts as a put too: three writes give three keys, in order.
        prefs.udpFallback = null
        assertEquals(listOf("plugin", "isProxyApps", "udpFallback"), changed)
    }

    @Test
    fun resetStateClearsOnlyTheAccount() {
        prefs.token = "t"
        prefs.totalTraffic = 5L
        prefs.setCliApiUrl("http://127.0.0.1:1/")
        prefs.resetState()
        assertEquals("", prefs.token)
        assertEquals(0L, prefs.totalTraffic)
        // The API URL is not part of the account state and outlives resetState.
        assertEquals("http://127.0.0.1:1/", prefs.cliApiUrl)
    }
}

/*
 * Checks the name rules for region and flag, and node choice by cached latency. Each name goes
 * through NodeRegionManager.detectRegion and CountryFlagMapper.getFlagResource separately, since
 * the two can disagree about one name. The latency test writes into RealLatencyTester's cache,
 * which the whole JVM shares, so it clears that cache before seeding it.
 */
package unnamed

import com.talvinor.android.R
import com.talvinor.android.database.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.NodeRegionManager.Region

class NodeRegionManagerTest {

    private fun node(id: Long, name: String) = Profile(id = id, name = name, host = "127.0.0.1")

    @Test
    fun regionAndFlagOfNodeNames() {
        // name to (region by detectRegion, flag by CountryFlagMapper): the two keep their own rules
        val cases = mapOf(
            "香港 01" to (Region.HK to R.drawable.ic_flag_hk),
            "Tokyo jp 02" to (Region.JP to R.drawable.ic_flag_jp),
            "sg01 Singapore" to (Region.SG to R.drawable.ic_flag_singapore),
            "United States 03" to (Region.US to R.drawable.ic_flag_america),
            "Frankfurt de" to (Region.DE to R.drawable.ic_flag_germany),
            "HK-US01" to (Region.US to R.drawable.ic_flag_hk),
            "节点 A" to (Region.OTHER to R.drawable.ic_flag_global),
        )
        // Passing the name as the assertion message makes a failure name its case; "HK-US01" is
        // where the two rules part, giving a US region but the HK flag.
        cases.forEach { (name, expected) ->
            assertEquals(name, expected.first, NodeRegionManager.detectRegion(name))
            assertEquals(name, expected.second, CountryFlagMapper.getFlagResource(node(1, name)))
        }
        // a name that starts with an earlier rule's code or name still gets its own flag
        mapOf("Denmark 01" to R.drawable.ic_flag_dk, "Austria 01" to R.drawable.ic_flag_at, "Auckland 01" to R.drawable.ic_flag_nz,
            "Indonesia 01" to R.drawable.ic_flag_id, "印度尼西亚 01" to R.drawable.ic_flag_id, "Brussels 01" to R.drawable.ic_flag_be,
            "Chile 01" to R.drawable.ic_flag_cl, "India 01" to R.drawable.ic_flag_in, "Australia 01" to R.drawable.ic_flag_au,
        ).forEach { (name, flag) -> assertEquals(name, flag, CountryFlagMapper.getFlagResource(node(1, name))) }
    }

    @Test
    fun fastestByCachedLatency() = runBlocking {
        val (slow, dead, fast, untested) = listOf(node(1, "a"), node(2, "b"), node(3, "c"), node(4, "d"))
        RealLatencyTester.clearCache()
        RealLatencyTester.cacheLatency(1, 300)
        // -1 is how a failed test is cached; node 4 gets no entry at all.
        RealLatencyTester.cacheLatency(2, -1)
        RealLatencyTester.cacheLatency(3, 120)
        val all = listOf(slow, dead, fast, untested)
        // Only positive latencies are ranked, in ascending order: fast (120) comes before slow
        // (300), and dead and untested are left out.
        assertEquals(listOf(fast, slow), RealLatencyTester.rankProfilesByLatency(all).map { it.first })
        assertSame(fast, NodeRegionManager.selectFastest(all, null))
        assertTrue(RealLatencyTester.hasAvailableNodes(listOf(dead, slow)))
        // A failed node plus an untested one gives no available node, while slow's 300 was enough
        // in the check above.
        assertFalse(RealLatencyTester.hasAvailableNodes(listOf(dead, untested)))
    }
}

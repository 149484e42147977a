/*
 * Measures latency through the panel server's nodes and tests the concurrency of
 * findFirstAvailableNode against a local HttpServer whose answers are timed by two latches. The
 * panel rule makes this a Robolectric test and resets the panel for each test. Latencies are
 * cached by profile id, so the nodes take their ids from one random base plus fixed offsets.
 */
package unnamed

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.talvinor.android.database.Profile
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealLatencyTesterTest {
    @get:Rule
    val panel = PanelServerRule()
    /**
     * The application's nativeLibraryDir is pointed at stubs/ss-local, so whatever the tester
     * looks up there comes from the test tree.
     */
    private val app = RuntimeEnvironment.getApplication().apply { applicationInfo.nativeLibraryDir = File("stubs/ss-local").absolutePath }
    /**
     * With a base of 5, for example, the nodes get ids 5, 6, 105 and 205.
     */
    private val id = (1..98).random().toLong()

    /** The live and the dead node of the panel's data, with the ids id + 0 and id + 1. */
    private fun nodes() = listOf(true, false).mapIndexed { i, isLive ->
        val n = panel.server.data().getAsJsonArray("nodes").map { it.asJsonObject }.first { it["live"].asBoolean == isLive }
        Profile(id = id + i, name = n["name"].asString, host = "127.0.0.1", remotePort = panel.server.endpointPort(n),
            password = n["password"].asString, method = n["method"].asString)
    }

    @Test
    fun measuresThroughSsLocalStandIn() = runBlocking {
        val (live, dead) = nodes()
        // two profiles whose ids differ by 100, tested at the same time, each measure through their own proxy
        val twins = listOf(live, live.copy(id = id + 100)).map { async { RealLatencyTester.testRealLatency(app, it, 3000) } }
        assertTrue(twins.awaitAll().all { it > 0 })
        assertEquals(-1L, RealLatencyTester.testRealLatency(app, dead, 3000))
        // A failed measurement is cached as -1 as well, not left uncached.
        assertEquals(-1L, RealLatencyTester.getCachedLatency(dead.id))
    }

    @Test
    fun testsCancelledByTheQuickSearchAreMeasuredInTheBackground() {
        // two tests at a time through one endpoint: the first request fails, so a third test starts; the second
        // answers 200 ms later, reaching the goal while the third test is still starting, and the search cancels it
        val (firstFailed, secondArrived) = List(2) { CountDownLatch(1) }
        val requests = AtomicInteger()
        val endpoint = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The default executor runs every exchange on one thread, where the first handler would
        // wait forever for the second; a cached pool lets the handlers block side by side.
        endpoint.executor = Executors.newCachedThreadPool()
        endpoint.createContext("/") { ex ->
            when (requests.incrementAndGet()) {
                // sendResponseHeaders with a length of -1 sends no body.
                1 -> { secondArrived.await(); ex.sendResponseHeaders(500, -1); firstFailed.countDown() }
                2 -> { secondArrived.countDown(); firstFailed.await(); Thread.sleep(200); ex.sendResponseHeaders(204, -1) }
                else -> ex.sendResponseHeaders(204, -1)
            }
            ex.close()
        }
        endpoint.start()
        val live = nodes()[0]
        val nodes = (0..2).map { live.copy(id = id + 100L * it, remotePort = endpoint.address.port) }
        // Counts the nodes whose cached latency passes ok; a node with no entry never counts.
        fun count(ok: (Long) -> Boolean) = nodes.count { RealLatencyTester.getCachedLatency(it.id)?.let(ok) == true }
        RealLatencyTester.clearCache()
        // The search runs on another thread so that this one can keep idling the main looper while
        // it waits.
        val found = CompletableFuture.supplyAsync {
            runBlocking { RealLatencyTester.findFirstAvailableNode(app, nodes, needed = 1, maxConcurrency = 2) }
        }
        try {
            val end = System.currentTimeMillis() + 15000
            // Waits until the search is done and two nodes have positive latencies; the second of
            // these is the test the search cancelled, finished in the background.
            while (!found.isDone || count { it > 0 } < 2) {
                check(count { it == -1L } <= 1) { "the cancelled test was cached as failed" }
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle() // the search reports its progress on the main thread
                Thread.sleep(20)
            }
            assertTrue(RealLatencyTester.getCachedLatency(found.get()!!.id)!! > 0)
        } finally {
            endpoint.stop(0)
        }
    }
}

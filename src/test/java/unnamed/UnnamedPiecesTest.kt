/*
 * Exercises small, unrelated classes of the package on the plain JVM. Each test builds its own
 * inputs and checks the results against library types: dnsjava wire buffers, Firebase component
 * descriptions, OkHttp protocols, Conscrypt sockets and Kotlin coroutine contexts.
 */
package unnamed

import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.components.DependencyCycleException
import java.security.Security
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.xbill.DNS.DNSInput
import org.xbill.DNS.DNSOutput
import org.xbill.DNS.Name
import org.xbill.DNS.WireParseException

class UnnamedPiecesTest {
    @Test
    fun bitFlagMapSetsFlagsAndTellsWhetherAllWereNew() {
        val map = BitFlagMap()
        assertTrue(map.trySetFlag("a", 0b01))
        // Setting 0b11 on a key that holds 0b01 returns false because one bit was already set, yet
        // the stored value still becomes 0b11.
        assertFalse(map.trySetFlag("a", 0b11))
        assertEquals(0b11, map.flags["a"])
        assertTrue(map.trySetFlag("b", 0b10))
    }

    @Test
    fun bitMaskSegmentsWriteAndPrintTheirLowBits() {
        val first = BitMaskSegment(null, 5, 4)
        // 0x1F3 is 0b111110011, and only its low 3 bits, 011, are kept; 5 in 4 bits gives 0101, so
        // the writer holds 0101 followed by 011.
        val second = BitMaskSegment(first, 0x1F3, 3)
        val writer = BitWriter()
        first.write(writer, ByteArray(0))
        second.write(writer, ByteArray(0))
        assertEquals("0101011", writer.toString())
        assertEquals("<0101>", first.toString())
        assertEquals("<011>", second.toString())
    }

    @Test
    fun smallPiecesDoTheirJobs() {
        assertEquals(listOf(PlaybackSpeed.LOW, PlaybackSpeed.NORMAL, PlaybackSpeed.HIGH), PlaybackSpeed.allValues().toList())
        assertNotSame(PlaybackSpeed.allValues(), PlaybackSpeed.allValues())
        val pool = ByteArrayPool()
        assertEquals(8, pool.getElementSize(pool.newArray(8)))
        val semaphore = Semaphore(2).apply { acquire(2) }
        val handler = SemaphoreCancelHandler(semaphore, 2)
        // With a null cause the handler gives back the 2 permits it was built with and returns
        // Unit; a String argument makes it throw ClassCastException.
        assertSame(Unit, handler.invoke(null))
        assertEquals(2, semaphore.availablePermits())
        assertThrows(ClassCastException::class.java) { handler.invoke("not a cause") }
    }

    @Test
    fun naptrRecordReadsWritesAndPrints() {
        val out = DNSOutput()
        out.writeU16(100)
        out.writeU16(10)
        out.writeCountedString("S".toByteArray())
        out.writeCountedString("SIP+D2U".toByteArray())
        out.writeCountedString(byteArrayOf('"'.code.toByte(), 1))
        Name.fromString("_sip._udp.example.com.").toWire(out, null, false)
        val wire = out.toByteArray()
        val record = NaptrRecord()
        record.rrFromWire(DNSInput(wire))
        // The text form quotes each string, escapes the quote as \" and shows byte 1 as the
        // decimal escape \001.
        assertEquals("100 10 \"S\" \"SIP+D2U\" \"\\\"\\001\" _sip._udp.example.com.", record.rrToString())
        val back = DNSOutput()
        record.rrToWire(back, null, false)
        assertArrayEquals(wire, back.toByteArray())
        // Eight bytes hold the two numbers (4 bytes), "S" with its count (2), then the count 7 and
        // one character of the service, so reading the rest runs out of data.
        assertThrows(WireParseException::class.java) { NaptrRecord().rrFromWire(DNSInput(wire.copyOf(8))) }
    }

    private interface A
    private interface B
    private interface C

    private fun component(type: Class<Any>, vararg needs: Class<*>): Component<*> {
        val builder = Component.builder(type)
        needs.forEach { builder.add(Dependency.required(it)) }
        return builder.factory { Any() }.build()
    }

    /**
     * Component.builder wants a Class<T>, and this unchecked cast lets the interfaces be built as
     * Class<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    private fun type(c: Class<*>) = c as Class<Any>

    @Test
    fun dependencyGraphAcceptsChainsAndReportsCycles() {
        val a = component(type(A::class.java), B::class.java)
        val b = component(type(B::class.java), C::class.java)
        DependencyGraph.validateDependencies(listOf(a, b, component(type(C::class.java))))

        // C now needs A, which closes the loop A, B, C, and the exception names all three
        // components.
        val cyclicC = component(type(C::class.java), A::class.java)
        val error = assertThrows(DependencyCycleException::class.java) {
            DependencyGraph.validateDependencies(listOf(a, b, cyclicC))
        }
        assertEquals(setOf(a, b, cyclicC), error.componentsInCycle.toSet())

        assertThrows(IllegalArgumentException::class.java) {
            DependencyGraph.validateDependencies(listOf(component(type(C::class.java)), component(type(C::class.java))))
        }
    }

    @Test
    fun mapsKtCopiesAndBuildsMapsLikeTheStandardLibrary() {
        val source = linkedMapOf("a" to 1)
        val single = source.toMapOrEmpty()
        source["b"] = 2
        // Each call copies: entries added to source afterwards show in neither result, and
        // insertion order is kept.
        val copy = source.toMapOrEmpty()
        source["c"] = 3
        assertEquals(mapOf("a" to 1), single)
        assertEquals(listOf("a", "b"), copy.keys.toList())

        // A repeated key takes the last value but keeps its first position, so x ends as 3 and
        // still comes before y.
        assertEquals(listOf("x" to 3, "y" to 2), listOf("x" to 1, "y" to 2, "x" to 3).toMapFromPairs().toList())
        assertEquals(mapOf("x" to 1), sequenceOf("x" to 1).asIterable().toMapFromPairs())

        val empty = sequenceOf<Pair<String, Int>>().asIterable().toMapFromPairs()
        // No input gives the shared emptyMap instance, which equals, hashes and prints like any
        // empty map, in both directions.
        assertSame(emptyMap<String, Int>(), empty)
        assertEquals(HashMap<String, Int>(), empty)
        assertEquals(empty, HashMap<String, Int>())
        assertEquals(0, empty.hashCode())
        assertEquals("{}", empty.toString())
        assertNull(empty["a"])
    }

    @Test
    fun conscryptSocketAdapterConfiguresOnlyConscryptSockets() {
        Platform.get() // as in an app, OkHttp picks its platform before the adapter asks Conscrypt's
        val adapter = ConscryptSocketAdapter()
        // Robolectric tests in this JVM may have made Conscrypt the first provider: set it aside
        val conscrypts = Security.getProviders().withIndex().filter { it.value.name == "Conscrypt" }
        // Providers are removed by name; insertProviderAt counts positions from 1, hence index + 1
        // to put each back in its old place.
        conscrypts.forEach { Security.removeProvider(it.value.name) }
        val jdkSocket = try {
            SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory.createSocket() as SSLSocket
        } finally {
            conscrypts.forEach { Security.insertProviderAt(it.value, it.index + 1) }
        }
        assertFalse(adapter.matchesSocket(jdkSocket))
        assertFalse(ConscryptSocketAdapter.FACTORY.matchesSocket(jdkSocket))
        assertNull(adapter.getSelectedProtocol(jdkSocket))
        adapter.configureTlsExtensions(jdkSocket, "example.com", listOf(Protocol.HTTP_2))

        assertTrue(adapter.isSupported())
        val context = SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(null, null, null) }
        val socket = context.socketFactory.createSocket() as SSLSocket
        assertTrue(ConscryptSocketAdapter.FACTORY.matchesSocket(socket))
        adapter.configureTlsExtensions(socket, "example.com", listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        // The ALPN list keeps the given order, with each Protocol written as its token.
        assertArrayEquals(arrayOf("h2", "http/1.1"), Conscrypt.getApplicationProtocols(socket))
        assertNull(adapter.getSelectedProtocol(socket))
    }

    @Test
    fun emptyCoroutineContextIsItsOwnKey() {
        val empty = EmptyCoroutineContext.INSTANCE
        // This EmptyCoroutineContext serves as its own key: looking itself up returns itself, and
        // removing itself leaves Kotlin's standard empty context.
        assertSame(empty, empty[empty])
        assertSame(kotlin.coroutines.EmptyCoroutineContext, empty.minusKey(empty))
        val job = JobHandle(null)
        val both = empty + job
        assertSame(job, both[Job.KEY])
        assertSame(empty, both[empty])
    }
}

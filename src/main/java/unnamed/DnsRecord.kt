/*
 * Abstract base for a record's data in dnsjava wire and text form; subclasses parse with
 * rrFromWire, which may throw WireParseException on bad input, and write with rrToWire, which also
 * gets a compression table that may be null and a canonical flag.
 */
package unnamed

import org.xbill.DNS.Compression
import org.xbill.DNS.DNSInput
import org.xbill.DNS.DNSOutput
import org.xbill.DNS.WireParseException

/** The data of a DNS resource record: read from and written to wire form, and shown as text. */
abstract class DnsRecord {
    @Throws(WireParseException::class)
    abstract fun rrFromWire(input: DNSInput)

    abstract fun rrToString(): String

    abstract fun rrToWire(out: DNSOutput, c: Compression?, canonical: Boolean)

    companion object {
        /**
         * Text form of a character-string: printable ASCII as is, with `"` and `\` escaped, any other
         * byte as `\ddd`; in double quotes when [quote].
         */
        @JvmStatic
        fun byteArrayToString(array: ByteArray, quote: Boolean): String {
            val sb = StringBuilder()
            if (quote) sb.append('"')
            for (b in array) {
                // Masking makes a negative byte such as -1 read as 255.
                val c = b.toInt() and 0xFF
                when {
                    // Escapes use three decimal digits: byte 10 gives \010 and byte 233 gives
                    // \233; 127 is escaped too.
                    c < 0x20 || c >= 0x7f -> sb.append('\\').append(c.toString().padStart(3, '0'))
                    c == '"'.code || c == '\\'.code -> sb.append('\\').append(c.toChar())
                    else -> sb.append(c.toChar())
                }
            }
            if (quote) sb.append('"')
            return sb.toString()
        }
    }
}

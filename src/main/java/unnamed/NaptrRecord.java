/*
 * Holds a NAPTR DNS record and converts it between wire format and presentation text, keeping the
 * standard field order: order, preference, flags, service, regexp, replacement.
 */
package unnamed;

import org.xbill.DNS.Compression;
import org.xbill.DNS.DNSInput;
import org.xbill.DNS.DNSOutput;
import org.xbill.DNS.Name;
import org.xbill.DNS.WireParseException;

public class NaptrRecord extends DnsRecord {
    public byte[] flags;
    public byte[] regexp;
    public Name replacement;
    public byte[] service;
    public int order = 0;
    public int preference = 0;

    @Override
    public void rrFromWire(DNSInput in) throws WireParseException {
        // Order and preference are unsigned 16-bit values, so each lies in the range 0 to 65535.
        this.order = in.readU16();
        this.preference = in.readU16();
        // Each counted string is a length byte followed by that many bytes, read in the same order
        // that rrToWire writes them.
        this.flags = in.readCountedString();
        this.service = in.readCountedString();
        this.regexp = in.readCountedString();
        this.replacement = new Name(in);
    }

    @Override
    public String rrToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.order);
        stringBuilder.append(" ");
        stringBuilder.append(this.preference);
        stringBuilder.append(" ");
        stringBuilder.append(byteArrayToString(this.flags, true));
        stringBuilder.append(" ");
        stringBuilder.append(byteArrayToString(this.service, true));
        stringBuilder.append(" ");
        stringBuilder.append(byteArrayToString(this.regexp, true));
        stringBuilder.append(" ");
        stringBuilder.append(this.replacement);
        return stringBuilder.toString();
    }

    @Override
    public void rrToWire(DNSOutput out, Compression c, boolean canonical) {
        out.writeU16(this.order);
        out.writeU16(this.preference);
        out.writeCountedString(this.flags);
        out.writeCountedString(this.service);
        out.writeCountedString(this.regexp);
        // With null compression the replacement name is written in full rather than as a pointer
        // to an earlier name.
        this.replacement.toWire(out, null, canonical);
    }
}

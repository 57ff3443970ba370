package com.pelvafen.app

import com.pelvafen.app.service.DnsPacketParser
import com.pelvafen.app.service.DohVpnService
import com.pelvafen.stubs.AndroidKeyStoreStandIn
import com.pelvafen.stubs.DohStub
import java.nio.ByteBuffer
import java.nio.file.Path
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DohVpnServiceTest {

    /**
     * These match the tunnel address and the virtual DNS server address in DohVpnService.
     */
    private val client = byteArrayOf(10, 111, 222.toByte(), 1)
    private val resolver = byteArrayOf(10, 111, 222.toByte(), 2)

    /**
     * Builds a header of six shorts (ID 0x1234 and a question count of one), then the name as
     * length-prefixed labels, a zero byte, and the query type and class. For "example.org" the
     * name takes 11 + 2 = 13 bytes: the dot's place holds the second length byte, and the +2
     * covers the first length byte and the terminator. The total is 12 + 13 + 4 = 29.
     */
    private fun dnsQuery(name: String): ByteArray {
        val buffer = ByteBuffer.allocate(12 + name.length + 2 + 4)
        buffer.putShort(0x1234).putShort(0x0100).putShort(1).putShort(0).putShort(0).putShort(0)
        name.split('.').forEach { buffer.put(it.length.toByte()).put(it.toByteArray()) }
        buffer.put(0).putShort(1).putShort(1)
        return buffer.array()
    }

    /**
     * Uses a 20-byte IPv4 header (0x45: version 4, five 32-bit words) plus an 8-byte UDP header,
     * so the DNS payload starts at offset 28. protocol and dstPort let a test swap in TCP (6) or
     * another port. Both checksums are left at zero.
     */
    private fun ipv4Udp(dns: ByteArray, protocol: Int = 17, dstPort: Int = 53): ByteArray {
        val buffer = ByteBuffer.allocate(28 + dns.size)
        buffer.put(0x45).put(0).putShort((28 + dns.size).toShort()).putInt(0)
        buffer.put(64).put(protocol.toByte()).putShort(0).put(client).put(resolver)
        buffer.putShort(40000.toShort()).putShort(dstPort.toShort()).putShort((8 + dns.size).toShort()).putShort(0)
        return buffer.put(dns).array()
    }

    /**
     * Uses a 40-byte IPv6 header with next header 17 (UDP), source ::1 and destination ::2,
     * followed by UDP from port 40001 to port 53. The query's UDP checksum is left at zero.
     */
    private fun ipv6Udp(dns: ByteArray): ByteArray {
        val ipv6 = ByteBuffer.allocate(48 + dns.size)
        ipv6.put(0x60).put(ByteArray(3)).putShort((8 + dns.size).toShort()).put(17).put(64)
        ipv6.put(ByteArray(15)).put(1).put(ByteArray(15)).put(2)
        ipv6.putShort(40001.toShort()).putShort(53).putShort((8 + dns.size).toShort()).putShort(0).put(dns)
        return ipv6.array()
    }

    @Test
    fun perPacketStepAnswersThroughDohAndServfailsWhenDohFails() {
        AndroidKeyStoreStandIn.install() // the client's auth interceptor reads the encrypted token store
        val doh = DohStub(18053, Path.of("stubs/doh-records.txt"))
        // Robolectric cannot establish a tunnel, so the step runs with the client bound as START_VPN binds it.
        val service = Robolectric.buildService(DohVpnService::class.java).create().get()
        service.dohClient.bindToVpn(service)
        val packet = ipv4Udp(dnsQuery("example.org"))

        // In the reply the addresses at offsets 12 and 16 come back swapped, as do the ports at 20
        // and 22; DNS starts at 28.
        val response = ByteBuffer.wrap(service.handlePacket(packet, packet.size)!!)
        assertArrayEquals(resolver, response.array().copyOfRange(12, 16))
        assertArrayEquals(client, response.array().copyOfRange(16, 20))
        assertEquals(53, response.getShort(20).toInt())
        // 40000 exceeds Short.MAX_VALUE, so the signed short is masked back to its unsigned value.
        assertEquals(40000, response.getShort(22).toInt() and 0xFFFF)
        assertEquals(0x1234, response.getShort(28).toInt())
        // Offset 6 in the DNS header is the answer count.
        assertEquals(1, response.getShort(28 + 6).toInt()) // one answer
        // The last four bytes of the reply are the answer's IPv4 address.
        assertArrayEquals(byteArrayOf(192.toByte(), 0, 2, 44), response.array().copyOfRange(response.limit() - 4, response.limit()))

        // Over IPv6 the UDP checksum is required: with the pseudo-header the reply sums to 0xFFFF.
        val v6query = ipv6Udp(dnsQuery("example.org"))
        val v6 = service.handlePacket(v6query, v6query.size)!!
        val udpLength = v6.size - 40
        // Pseudo-header: source and destination addresses from offset 8 (32 bytes), the UDP length
        // and the next-header value as 32-bit fields, then the UDP segment itself. A correct
        // checksum makes calculateChecksum return 0.
        val pseudo = ByteBuffer.allocate(40 + udpLength).put(v6, 8, 32).putInt(udpLength).putInt(17).put(v6, 40, udpLength)
        assertEquals(0, DnsPacketParser.calculateChecksum(pseudo.array(), pseudo.capacity()).toInt())

        doh.stop()
        val servfail = service.handlePacket(packet, packet.size)!!
        // The low nibble of the second flags byte is the DNS response code; 2 is SERVFAIL.
        assertEquals(2, servfail[28 + 3].toInt() and 0x0F)
        assertArrayEquals(resolver, servfail.copyOfRange(12, 16))
    }

    @Test
    fun parserRejectsWhatIsNotADnsQueryAndReadsIpv6() {
        val dns = dnsQuery("example.org")
        // Three inputs are rejected: TCP instead of UDP, a destination port other than 53, and a
        // length of 19, shorter than the 20-byte IPv4 header.
        assertNull(DnsPacketParser.parseDnsQuery(ipv4Udp(dns, protocol = 6), 28 + dns.size))
        assertNull(DnsPacketParser.parseDnsQuery(ipv4Udp(dns, dstPort = 80), 28 + dns.size))
        assertNull(DnsPacketParser.parseDnsQuery(ipv4Udp(dns), 19))

        val query = DnsPacketParser.parseDnsQuery(ipv6Udp(dns), 48 + dns.size)!!
        assertEquals(6, query.ipVersion)
        // For IPv6, ihl holds the fixed 40-byte header length.
        assertEquals(40, query.ihl)
        assertEquals(40001, query.srcPort)
        assertArrayEquals(dns, query.dnsQueryBytes)
    }
}

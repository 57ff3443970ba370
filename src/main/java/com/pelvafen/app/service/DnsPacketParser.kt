package com.pelvafen.app.service

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * DNS over UDP packet parser.
 *
 * Extracts DNS queries from raw IPv4 or IPv6 packets carrying UDP to port 53,
 * and builds response packets with source and destination swapped.
 */
object DnsPacketParser {

    private const val UDP_HEADER_SIZE = 8
    private const val DNS_PORT = 53
    private const val PROTOCOL_UDP = 17

    data class DnsQueryPacket(
        val rawPacket: ByteArray,
        val ihl: Int,                    // IP header length in bytes (40 for IPv6)
        val ipVersion: Int,             // 4 for IPv4, 6 for IPv6
        val srcIp: ByteArray,           // 4 bytes (IPv4) or 16 bytes (IPv6)
        val dstIp: ByteArray,           // 4 bytes (IPv4) or 16 bytes (IPv6)
        val srcPort: Int,
        val dstPort: Int,
        val dnsQueryBytes: ByteArray
    )

    /**
     * Parse a potential DNS query from the raw captured packet.
     * @param rawPacket The raw bytes of the packet
     * @param length Actual length of valid data in rawPacket
     * @return DnsQueryPacket if valid DNS query, null otherwise
     */
    fun parseDnsQuery(rawPacket: ByteArray, length: Int): DnsQueryPacket? {
        /**
         * Both versions need at least 20 bytes before any field is read; IPv6 later requires 40.
         */
        if (length < 20) return null // Minimum IP header size

        val buffer = ByteBuffer.wrap(rawPacket, 0, length).order(ByteOrder.BIG_ENDIAN)

        val versionIhl = buffer.get().toInt() and 0xFF
        /**
         * The version is the high nibble of the first byte, e.g. 0x45 gives version 4 and IHL 5.
         */
        val version = versionIhl ushr 4

        return when (version) {
            4 -> {
                // IHL counts 32-bit words, so 5 gives 20 bytes and the maximum 15 gives 60.
                val ihl = (versionIhl and 0x0F) * 4
                // An IHL below 20 is malformed, and one past length would put the UDP header
                // outside the valid data.
                if (ihl < 20 || ihl > length) return null
                parseIpv4DnsQuery(rawPacket, length, buffer, ihl)
            }
            6 -> {
                parseIpv6DnsQuery(rawPacket, length, buffer)
            }
            else -> null
        }
    }

    private fun parseIpv4DnsQuery(
        rawPacket: ByteArray,
        length: Int,
        buffer: ByteBuffer,
        ihl: Int
    ): DnsQueryPacket? {
        // Parse IPv4 header
        buffer.position(9)
        val protocol = buffer.get().toInt() and 0xFF
        if (protocol != PROTOCOL_UDP) return null

        buffer.position(12)
        val srcIp = ByteArray(4)
        buffer.get(srcIp)
        val dstIp = ByteArray(4)
        buffer.get(dstIp)

        // Parse UDP header
        val udpOffset = ihl
        val dnsOffset = udpOffset + UDP_HEADER_SIZE

        // The whole 8-byte UDP header must lie within length before the ports are read.
        if (dnsOffset > length) return null

        buffer.position(udpOffset)
        // The mask undoes getShort's sign extension, so port 50000 stays 50000 instead of turning
        // negative.
        val srcPort = buffer.getShort().toInt() and 0xFFFF
        val dstPort = buffer.getShort().toInt() and 0xFFFF

        // Only intercept DNS (port 53)
        if (dstPort != DNS_PORT) return null

        // The payload runs to length; the UDP length field is not consulted.
        val dnsLength = length - dnsOffset
        if (dnsLength <= 0) return null

        // Only the payload is copied, and rawPacket is kept by reference, so its headers must stay
        // intact until the response is built.
        val dnsQueryBytes = rawPacket.copyOfRange(dnsOffset, dnsOffset + dnsLength)

        return DnsQueryPacket(
            rawPacket = rawPacket,
            ihl = ihl,
            ipVersion = 4,
            srcIp = srcIp,
            dstIp = dstIp,
            srcPort = srcPort,
            dstPort = dstPort,
            dnsQueryBytes = dnsQueryBytes
        )
    }

    private fun parseIpv6DnsQuery(
        rawPacket: ByteArray,
        length: Int,
        buffer: ByteBuffer
    ): DnsQueryPacket? {
        // Need at least 40 bytes for IPv6 header
        if (length < 40) return null

        // Protocol / Next Header is at byte 6
        buffer.position(6)
        val nextHeader = buffer.get().toInt() and 0xFF
        // Next Header must be UDP itself, so packets with any extension header are rejected.
        if (nextHeader != PROTOCOL_UDP) return null

        // Source address: bytes 8-23 (128 bits)
        buffer.position(8)
        val srcIp = ByteArray(16)
        buffer.get(srcIp)

        // Dest address: bytes 24-39 (128 bits)
        val dstIp = ByteArray(16)
        buffer.get(dstIp)

        // UDP header at offset 40
        val udpOffset = 40
        val dnsOffset = udpOffset + UDP_HEADER_SIZE

        if (dnsOffset > length) return null

        buffer.position(udpOffset)
        val srcPort = buffer.getShort().toInt() and 0xFFFF
        val dstPort = buffer.getShort().toInt() and 0xFFFF

        if (dstPort != DNS_PORT) return null

        val dnsLength = length - dnsOffset
        if (dnsLength <= 0) return null

        val dnsQueryBytes = rawPacket.copyOfRange(dnsOffset, dnsOffset + dnsLength)

        return DnsQueryPacket(
            rawPacket = rawPacket,
            ihl = 40,
            ipVersion = 6,
            srcIp = srcIp,
            dstIp = dstIp,
            srcPort = srcPort,
            dstPort = dstPort,
            dnsQueryBytes = dnsQueryBytes
        )
    }

    /**
     * Build a DNS response packet using the original packet's headers with swapped IPs/ports.
     * Handles both IPv4 and IPv6.
     */
    fun buildResponsePacket(
        rawPacket: ByteArray,
        ihl: Int,
        srcIp: ByteArray,
        dstIp: ByteArray,
        srcPort: Int,
        dstPort: Int,
        dnsResponse: ByteArray
    ): ByteArray {
        // The version is inferred from the address size, so srcIp must be 16 bytes for IPv6 and 4
        // for IPv4.
        val isIpv6 = srcIp.size == 16
        // With IPv4 IHL 20 and a 100-byte DNS response, totalLength is 20 + 8 + 100 = 128.
        val headerSize = ihl + UDP_HEADER_SIZE
        val totalLength = headerSize + dnsResponse.size
        val response = ByteArray(totalLength)

        // Copy the IP header from the original packet
        System.arraycopy(rawPacket, 0, response, 0, ihl)

        val ipBuf = ByteBuffer.wrap(response).order(ByteOrder.BIG_ENDIAN)

        if (isIpv6) {
            // IPv6 header: byte 4-5 are Payload Length (UDP header + DNS response length)
            ipBuf.putShort(4, (UDP_HEADER_SIZE + dnsResponse.size).toShort())
            // Swap source and destination
            System.arraycopy(dstIp, 0, response, 8, 16)    // our packet's source = remote's dst
            System.arraycopy(srcIp, 0, response, 24, 16)   // our packet's dest = remote's src
            // IPv6 has no IP header checksum
        } else {
            // IPv4: update total length
            ipBuf.putShort(2, totalLength.toShort())
            // Swap source and destination IP
            System.arraycopy(dstIp, 0, response, 12, 4)
            System.arraycopy(srcIp, 0, response, 16, 4)
            // Clear and recompute IP header checksum
            ipBuf.putShort(10, 0)
            ipBuf.putShort(10, calculateChecksum(response, ihl))
        }

        // Copy UDP header from original and swap ports
        if (rawPacket.size >= ihl + UDP_HEADER_SIZE) {
            System.arraycopy(rawPacket, ihl, response, ihl, UDP_HEADER_SIZE)
        }

        val udpBuf = ByteBuffer.wrap(response).order(ByteOrder.BIG_ENDIAN)
        udpBuf.position(ihl)
        udpBuf.putShort(dstPort.toShort())                           // source port
        udpBuf.putShort(srcPort.toShort())                           // dest port
        // The UDP length and the IPv4 total length are 16-bit fields, so larger sizes wrap when
        // converted with toShort().
        udpBuf.putShort((UDP_HEADER_SIZE + dnsResponse.size).toShort())  // UDP length

        // Zero UDP checksum (optional over IPv4; over IPv6 it is required and filled in below)
        udpBuf.putShort(0)

        // Copy DNS response payload
        System.arraycopy(dnsResponse, 0, response, headerSize, dnsResponse.size)

        if (isIpv6) {
            // The checksum covers the pseudo-header (both addresses, UDP length, next header) and
            // the UDP header and payload; a computed 0 is sent as 0xFFFF.
            val udpLength = UDP_HEADER_SIZE + dnsResponse.size
            val pseudo = ByteBuffer.allocate(40 + udpLength).put(response, 8, 32).putInt(udpLength)
                .putInt(PROTOCOL_UDP).put(response, ihl, udpLength).array()
            val checksum = calculateChecksum(pseudo, pseudo.size)
            udpBuf.putShort(ihl + 6, if (checksum == 0.toShort()) (-1).toShort() else checksum)
        }

        return response
    }

    /**
     * Build a DNS SERVFAIL response packet for the given query.
     */
    fun buildServfailResponse(query: DnsQueryPacket): ByteArray {
        val dnsQueryBytes = query.dnsQueryBytes
        // 12 bytes is the fixed DNS header; shorter queries yield an empty array instead of a
        // packet.
        if (dnsQueryBytes.size < 12) return ByteArray(0)

        // Working on a copy keeps the query's ID and question section and leaves
        // query.dnsQueryBytes unchanged.
        val response = dnsQueryBytes.copyOf()
        val buf = ByteBuffer.wrap(response).order(ByteOrder.BIG_ENDIAN)
        // Flags: keep the bits under mask 0x7F70 (OPCODE, AA, TC, RD, Z/AD/CD),
        // then set QR=1, RA=1, RCODE=2 (SERVFAIL)
        val flags = buf.getShort(2).toInt()
        // RD (0x0100) is echoed, so query flags 0x0120 become 0x81A2.
        val newFlags = (flags and 0x7F70) or 0x8082
        buf.putShort(2, newFlags.toShort())
        // Ancount, Nscount, Arcount = 0
        buf.putShort(6, 0)
        buf.putShort(8, 0)
        buf.putShort(10, 0)

        return buildResponsePacket(
            rawPacket = query.rawPacket,
            ihl = query.ihl,
            srcIp = query.srcIp,
            dstIp = query.dstIp,
            srcPort = query.srcPort,
            dstPort = query.dstPort,
            dnsResponse = response
        )
    }

    /**
     * Standard IP/TCP checksum calculation
     */
    fun calculateChecksum(buf: ByteArray, length: Int): Short {
        // An Int holds the sum of up to 32,768 words without overflow, which covers any 16-bit IP
        // length.
        var sum = 0
        var i = 0
        while (i < length - 1) {
            sum += ((buf[i].toInt() and 0xFF) shl 8) or (buf[i + 1].toInt() and 0xFF)
            i += 2
        }
        if (i < length) {
            // An odd trailing byte is summed as the high byte of a zero-padded word.
            sum += (buf[i].toInt() and 0xFF) shl 8
        }
        while (sum ushr 16 > 0) {
            // Carries are folded back in, e.g. 0x12345 becomes 0x2346.
            sum = (sum and 0xFFFF) + (sum ushr 16)
        }
        // One's complement; a header that already holds a correct checksum sums to 0xFFFF and
        // yields 0.
        return (sum.inv() and 0xFFFF).toShort()
    }
}

package com.pelvafen.app.service

import android.net.VpnService
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * DNS over HTTPS (DoH) client that sends DNS queries to a DoH server
 * and receives raw DNS response bytes.
 *
 *  1. protect(socket) → bypass VPN so the client's own TCP traffic isn't intercepted
 *  2. Custom SocketFactory → every socket is protected before connect()
 *  3. Pre-resolved IPs → the DoH hostname is resolved once when binding
 */
@Singleton
class DohClient @Inject constructor(
    private val initialClient: OkHttpClient
) {

    // The URL of our DoH server
    private val dohUrl = configuredDohUrl()
    /**
     * This must match the host in dohUrl for the custom lookup below to apply.
     */
    private val dohHostname = dohUrl.toHttpUrl().host
    private val dohHardcodedIp = "203.0.113.10"

    private val dnsMediaType = "application/dns-message".toMediaType()
    private var protectedClient: OkHttpClient? = null
    /**
     * Later calls return early, so the VpnService passed first stays in use.
     */
    private var isBound = false

    /**
     * Must be called once after the VPN interface is ready.
     * Builds the final OkHttpClient that calls protect() on every socket it creates.
     */
    fun bindToVpn(vpnService: VpnService) {
        if (isBound) return
        isBound = true

        // Resolve the DoH hostname now, falling back to the hardcoded IP
        // if resolution fails or returns nothing.
        val resolvedIps = try {
            // This is a blocking lookup; any exception falls back to the fixed address.
            InetAddress.getAllByName(dohHostname).toList()
        } catch (e: Exception) {
            emptyList()
        }

        val knownAddresses = resolvedIps.ifEmpty {
            // An address literal is parsed without a network lookup.
            listOf(InetAddress.getByName(dohHardcodedIp))
        }

        protectedClient = initialClient.newBuilder()
            // protect() is called on every socket before connect()
            .socketFactory(ProtectedSocketFactory(vpnService))
            // Answer the DoH hostname from the pre-resolved addresses
            .dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> {
                    // Only an exact match uses the pre-resolved list; every other host goes to the
                    // system resolver.
                    return if (hostname == dohHostname) knownAddresses
                    else Dns.SYSTEM.lookup(hostname)
                }
            })
            .build()
    }

    /**
     * Sends a DNS query to the DoH server.
     *
     * @param dnsQueryBytes raw DNS wire-format query bytes
     * @return response DNS message bytes, or null on failure
     */
    fun query(dnsQueryBytes: ByteArray): ByteArray? {
        // An unbound client throws, whereas network failures below return null.
        val client = protectedClient ?: throw IllegalStateException(
            "DohClient.bindToVpn() must be called before query()"
        )
        return try {
            val body = dnsQueryBytes.toRequestBody(dnsMediaType)
            val request = Request.Builder()
                .url(dohUrl)
                .post(body)
                .header("Accept", "application/dns-message")
                .header("Content-Type", "application/dns-message")
                .build()

            // The call blocks; use() closes the response, and a non-2xx status yields null.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) null else response.body?.bytes()
            }
        } catch (e: IOException) {
            // Only IOException is mapped to null; other exceptions reach the caller.
            null
        }
    }

    /**
     * Custom SocketFactory that calls VpnService.protect() on every socket
     * before it connects.
     */
    private class ProtectedSocketFactory(
        private val vpnService: VpnService
    ) : SocketFactory() {

        /**
         * Binds the socket to an ephemeral local port, then protects it from the VPN.
         */
        private fun bindAndProtect(socket: Socket): Socket {
            socket.bind(InetSocketAddress(0))  // bind to ephemeral port BEFORE protect()
            // protect() must run before connect(), or the connection would be set up through the
            // VPN.
            vpnService.protect(socket)
            return socket
        }

        /**
         * The socket is returned unconnected, and OkHttp connects it after protection.
         */
        override fun createSocket(): Socket = bindAndProtect(Socket())

        override fun createSocket(host: String, port: Int): Socket {
            val s = bindAndProtect(Socket())
            s.connect(InetSocketAddress(host, port))
            return s
        }

        override fun createSocket(
            host: String,
            port: Int,
            localHost: InetAddress,
            localPort: Int
        ): Socket {
            val s = Socket()
            // These overloads bind to the caller's local address instead of an ephemeral port,
            // keeping protect before connect.
            s.bind(InetSocketAddress(localHost, localPort))
            vpnService.protect(s)
            s.connect(InetSocketAddress(host, port))
            return s
        }

        override fun createSocket(host: InetAddress, port: Int): Socket {
            val s = bindAndProtect(Socket())
            s.connect(InetSocketAddress(host, port))
            return s
        }

        override fun createSocket(
            host: InetAddress,
            port: Int,
            localHost: InetAddress,
            localPort: Int
        ): Socket {
            val s = Socket()
            s.bind(InetSocketAddress(localHost, localPort))
            vpnService.protect(s)
            s.connect(InetSocketAddress(host, port))
            return s
        }
    }

    companion object {
        /** Setting: the DoH URL, given as the system property pelvafen.doh.url. */
        fun configuredDohUrl(): String =
            System.getProperty("pelvafen.doh.url") ?: "https://doh.resolver.example/dns-query"
    }
}

package com.pelvafen.app.service

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject

/**
 * Routes the device's DNS traffic through a tunnel and answers each query over DoH.
 */
@AndroidEntryPoint(VpnService::class)
class DohVpnService : Hilt_DohVpnService() {

    @Inject
    lateinit var dohClient: DohClient

    @Inject
    lateinit var notificationManager: VpnNotificationManager

    private var tunnel: ParcelFileDescriptor? = null
    private var loopThread: Thread? = null

    /**
     * START and intents with no action, such as a sticky restart, return START_STICKY. STOP
     * returns START_NOT_STICKY, so a stopped service is not restarted.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_VPN -> startVpn()
            ACTION_STOP_VPN -> {
                stopVpn()
                return START_NOT_STICKY
            }
        }
        return START_STICKY
    }

    private fun startVpn() {
        // Runs before the tunnel check, so every START call posts the foreground notification,
        // including a repeat START.
        startForeground(VpnNotificationManager.NOTIFICATION_ID, notificationManager.buildNotification())
        // A START while a tunnel is up changes nothing else.
        if (tunnel != null) return
        dohClient.bindToVpn(this)
        // Only the virtual DNS server is routed into the tunnel, so only DNS traffic reaches us.
        // establish() gives null when the user has not consented to the VPN.
        val established = Builder()
            .setSession("Minaki X")
            .addAddress(TUNNEL_ADDRESS, 32)
            .addDnsServer(TUNNEL_DNS_SERVER)
            .addRoute(TUNNEL_DNS_SERVER, 32)
            .establish() ?: return
        tunnel = established
        // The loop gets its own thread because read() blocks.
        loopThread = Thread { runLoop(established) }.apply { start() }
    }

    private fun runLoop(tunnel: ParcelFileDescriptor) {
        val input = FileInputStream(tunnel.fileDescriptor)
        val output = FileOutputStream(tunnel.fileDescriptor)
        val buffer = ByteArray(MAX_PACKET_SIZE)
        try {
            while (!Thread.currentThread().isInterrupted) {
                val length = input.read(buffer)
                // An empty read is skipped; only an IOException ends the loop.
                if (length <= 0) continue
                // copyOf trims the packet to its own length, since the buffer is reused by the
                // next read.
                handlePacket(buffer.copyOf(length), length)?.let { output.write(it) }
            }
        } catch (e: IOException) {
            Log.d(TAG, "Tunnel closed")
        }
    }

    /**
     * One tunnel packet in, the packet to write back out: the DoH answer, SERVFAIL when DoH
     * gives nothing, or null for anything that is not a DNS query.
     */
    fun handlePacket(packet: ByteArray, length: Int): ByteArray? {
        val query = DnsPacketParser.parseDnsQuery(packet, length) ?: return null
        val answer = dohClient.query(query.dnsQueryBytes)
            ?: return DnsPacketParser.buildServfailResponse(query).takeIf { it.isNotEmpty() }
        return DnsPacketParser.buildResponsePacket(
            rawPacket = query.rawPacket,
            ihl = query.ihl,
            srcIp = query.srcIp,
            dstIp = query.dstIp,
            srcPort = query.srcPort,
            dstPort = query.dstPort,
            dnsResponse = answer
        )
    }

    private fun stopVpn() {
        closeTunnel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun closeTunnel() {
        // The thread is interrupted before the descriptor is closed, so the loop does not go back
        // to read() after the close.
        loopThread?.interrupt()
        loopThread = null
        tunnel?.close()
        tunnel = null
    }

    /**
     * Also closes the tunnel when the service is destroyed without a STOP action.
     */
    override fun onDestroy() {
        closeTunnel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "DohVpnService"
        const val ACTION_START_VPN = "com.pelvafen.app.action.START_VPN"
        const val ACTION_STOP_VPN = "com.pelvafen.app.action.STOP_VPN"
        /**
         * Only TUNNEL_DNS_SERVER has a /32 route into the tunnel; tests use these same two
         * addresses.
         */
        private const val TUNNEL_ADDRESS = "10.111.222.1"
        private const val TUNNEL_DNS_SERVER = "10.111.222.2"
        private const val MAX_PACKET_SIZE = 32767
    }
}

/*
 * Validates server addresses, probes a TCP port and wakes a sleeping machine. Every call stands
 * alone and shares no state. isReachable can block for up to five seconds, and Android forbids
 * network calls on the main thread.
 */
package app.core

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Reachability probes and Wake-on-LAN for servers on the local network.
 */
object PortChecker {
    /**
     * Each of the five separators may independently be ':' or '-'.
     */
    private val macPattern = Regex("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$")
    private val ipPattern = Regex("^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$")

    /**
     * True when a TCP connection to host:port opens within 5 seconds.
     */
    @JvmStatic
    fun isReachable(host: String, port: Int): Boolean {
        return try {
            // use closes the socket whether or not the connection opened; any failure, such as a
            // timeout, a refused port or an unknown host, becomes false.
            Socket().use { it.connect(InetSocketAddress(host, port), 5000) }
            true
        } catch (e: Exception) {
            FileLogger.debug("PortChecker.isReachable: {}:{} not reachable: {}", host, port, e.message)
            false
        }
    }

    @JvmStatic
    fun isValidMacAddress(mac: String): Boolean = macPattern.matches(mac)

    @JvmStatic
    fun isValidIpAddress(ip: String): Boolean = ipPattern.matches(ip)

    /**
     * Sends a Wake-on-LAN magic packet (6 x 0xFF, then the MAC address 16 times) by UDP to the
     * broadcast address, or to 255.255.255.255 when none is given.
     */
    @JvmStatic
    fun sendWakeOnLan(macAddress: String, broadcastAddress: String?, port: Int) {
        val macBytes = macAddress.split(':', '-').map { it.toInt(16).toByte() }
        // For a six-byte MAC this is 6 + 16 × 6 = 102 bytes; the modulo repeats the MAC bytes
        // after the 0xFF header.
        val packet = ByteArray(6 + 16 * macBytes.size)
        for (i in 0 until 6) packet[i] = 0xFF.toByte()
        for (i in 6 until packet.size) packet[i] = macBytes[(i - 6) % macBytes.size]
        val address = InetAddress.getByName(if (broadcastAddress.isNullOrBlank()) "255.255.255.255" else broadcastAddress)
        DatagramSocket().use { socket ->
            socket.broadcast = true
            socket.send(DatagramPacket(packet, packet.size, address, port))
        }
    }
}

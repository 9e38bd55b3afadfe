package com.solvolio.architecture

import android.net.TrafficStats
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Socket factory that tags the sockets it makes for the platform's network traffic statistics, so
 * StrictMode finds no untagged sockets.
 */
class TaggingSocketFactory : SocketFactory() {
    private val delegate: SocketFactory = getDefault()

    override fun createSocket(): Socket = tagged { delegate.createSocket() }

    override fun createSocket(host: String?, port: Int): Socket = tagged { delegate.createSocket(host, port) }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        tagged { delegate.createSocket(host, port, localHost, localPort) }

    override fun createSocket(host: InetAddress?, port: Int): Socket = tagged { delegate.createSocket(host, port) }

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        tagged { delegate.createSocket(address, port, localAddress, localPort) }

    /**
     * The tag is set on the calling thread, which is the thread that opens the socket.
     */
    private fun tagged(create: () -> Socket): Socket {
        TrafficStats.setThreadStatsTag(THREAD_STATS_TAG)
        return create()
    }

    companion object {
        private const val THREAD_STATS_TAG = 0x4C4F
    }
}

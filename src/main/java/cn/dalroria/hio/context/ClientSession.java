/*
 * Adds the client-only settings that HioClient fills in to the common session: the server address,
 * heartbeat, thread count and a listener. The handlers null-check the listener before calling it.
 */
package cn.dalroria.hio.context;

import cn.dalroria.hio.core.HioListener;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class ClientSession extends Session implements Serializable {

    public final static long serialVersionUID = 1L;

    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    InetSocketAddress inetSocketAddress;

    private int heartbeat;

    private int threads;

    /**
     * May be null; every handler shown checks for null before calling it.
     */
    private HioListener listener;

    public InetSocketAddress getInetSocketAddress() {
        return inetSocketAddress;
    }

    public void setInetSocketAddress(InetSocketAddress inetSocketAddress) {
        this.inetSocketAddress = inetSocketAddress;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public HioListener getListener() {
        return listener;
    }

    public void setListener(HioListener listener) {
        this.listener = listener;
    }
}

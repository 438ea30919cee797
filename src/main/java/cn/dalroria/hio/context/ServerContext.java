/*
 * Holds one server's configuration and the state its sessions share: bind host and port, thread
 * count, heartbeat, listener, the listening channel and the set of server sessions. The
 * constructor checks and normalizes its arguments, but every setter stores its value as given.
 * Each ServerSession keeps a reference back to its context.
 */
package cn.dalroria.hio.context;

import cn.dalroria.hio.core.HioListener;

import java.io.Serializable;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServerContext implements Serializable{

    private final static long serialVersionUID = 1L;

    private String host;

    private int port;

    private int threads;

    private int heartbeat;

    private HioListener listener;

    private AsynchronousServerSocketChannel serverSocketChannel;

    /**
     * Copy-on-write, so iterating it while other threads add or remove sessions sees a stable
     * snapshot. Membership uses equals, which Session does not override, so each session object
     * counts once.
     */
    private Set<ServerSession> serverSessionSet = new CopyOnWriteArraySet<>();

    public ServerContext(String host, int port, int threads, int heartbeat, HioListener listener) {
        // Rejects ports below 1, e.g. 0 or -1; port is the only argument that can throw.
        if(port < 1){
            throw new IllegalArgumentException("端口号不能小于1");
        }
        threads = threads<0?0:threads;
        this.host = host==null?"0.0.0.0":host;
        this.port = port;
        this.threads = threads;
        this.heartbeat = heartbeat;
        this.listener = listener;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public HioListener getListener() {
        return listener;
    }

    public void setListener(HioListener listener) {
        this.listener = listener;
    }

    public AsynchronousServerSocketChannel getServerSocketChannel() {
        return serverSocketChannel;
    }

    public void setServerSocketChannel(AsynchronousServerSocketChannel serverSocketChannel) {
        this.serverSocketChannel = serverSocketChannel;
    }

    public Set<ServerSession> getServerSessionSet() {
        return serverSessionSet;
    }

    public void setServerSessionSet(Set<ServerSession> serverSessionSet) {
        this.serverSessionSet = serverSessionSet;
    }
}

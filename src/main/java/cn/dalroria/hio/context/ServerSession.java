/*
 * Ties a server-side channel to the ServerContext it belongs to.
 */
package cn.dalroria.hio.context;

import java.io.Serializable;
import java.nio.channels.AsynchronousSocketChannel;

public class ServerSession extends Session implements Serializable {

    public final static long serialVersionUID = 1L;

    private ServerContext serverContext;

    public ServerSession(ServerContext serverContext, AsynchronousSocketChannel channel) {
        this.serverContext = serverContext;
        // Creation time is taken when this object is built, not in a later connect callback as on
        // the client side.
        this.setCreateTime(System.currentTimeMillis());
        this.setChannel(channel);
    }

    public ServerContext getServerContext() {
        return serverContext;
    }

    public void setServerContext(ServerContext serverContext) {
        this.serverContext = serverContext;
    }
}

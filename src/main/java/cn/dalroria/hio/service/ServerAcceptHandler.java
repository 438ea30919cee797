/*
 * Handles each accepted connection. It re-arms accept so the server keeps listening, registers a
 * ServerSession in the context's session set and reports onConnect. It then starts the read loop
 * that ServerReadHandler continues, and the write chain that ServerWriteHandler continues. Accept
 * failures are logged and accepting goes on.
 */
package cn.dalroria.hio.service;

import cn.dalroria.hio.context.ServerContext;
import cn.dalroria.hio.context.ServerSession;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端连接处理器
 */
public class ServerAcceptHandler implements CompletionHandler<AsynchronousSocketChannel, ServerContext> {

    private static Logger log = LoggerFactory.getLogger(ServerAcceptHandler.class);

    @Override
    public void completed(AsynchronousSocketChannel channel, ServerContext serverContext) {
        // 如果服务端ServerSocketChannel仍打开，继续处理新连接
        AsynchronousServerSocketChannel serverSocketChannel = serverContext.getServerSocketChannel();
        if(serverSocketChannel.isOpen()) {
            // Re-arming first lets the next connection be accepted while this one is set up; once
            // the server channel is closed, accepting stops.
            serverSocketChannel.accept(serverContext, this);
        }

        // 若客户端SocketChannel可用，开启读消息
        if(channel != null && channel.isOpen()) {
            // 服务端会话对象
            ServerSession serverSession = new ServerSession(serverContext, channel);

            // 将会话加入服务端连接池
            Set<ServerSession> serverSessionSet = serverContext.getServerSessionSet();
            serverSessionSet.add(serverSession);

            // 回调 onConnect监听
            HioListener hioListener = serverContext.getListener();
            if(hioListener != null) {
                hioListener.onConnect(serverSession);
            }

            // 异步读，同一时间只能读取一次
            ByteBuffer readByteBuffer = serverSession.getReadByteBuffer();
            // Only one read may be pending on a channel at a time, and ServerReadHandler issues
            // the next one after each completion.
            channel.read(readByteBuffer, serverSession, new ServerReadHandler());

            // 取出写队列一条消息写入通道
            try {
                // take may wait until a message is queued for this session, and it runs on the
                // thread that completed the accept. Later messages go out one at a time, each
                // after the previous write completes.
                String take = serverSession.getWriteQueue().take();
                HioWorker.write(take, serverSession);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(Throwable exc, ServerContext serverContext) {
        log.error("监听连接异常：{}", exc);
        AsynchronousServerSocketChannel serverSocketChannel = serverContext.getServerSocketChannel();
        if(serverSocketChannel.isOpen()) {
            // Re-arming after a failure keeps the server accepting unless its channel is closed.
            serverSocketChannel.accept(serverContext, this);
        }
    }

}

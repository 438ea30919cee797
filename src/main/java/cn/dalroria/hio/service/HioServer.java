/*
 * Starts the asynchronous TCP server. The constructor opens the server socket channel, optionally
 * on its own channel group, and stores it in the ServerContext. start then binds that channel,
 * hands accepting over to ServerAcceptHandler, and starts a thread that keeps the process alive.
 * start must follow construction, because it reads the channel the constructor put on the context.
 */
package cn.dalroria.hio.service;

import cn.dalroria.hio.context.ServerContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HIO服务端启动
 */
public class HioServer {

    private static Logger log = LoggerFactory.getLogger(HioServer.class);

    private ServerContext serverContext;

    /**
     * Static, so this lock is shared by every HioServer instance.
     */
    private static final Object waitObject = new Object();

    public HioServer(ServerContext serverContext) throws Exception {
        if(serverContext == null) {
            throw new IllegalArgumentException("无效的服务端配置");
        }

        // 线程池
        int threads = serverContext.getThreads();
        AsynchronousServerSocketChannel serverSocketChannel;
        // With a positive thread count, the channel runs in a group backed by a cached pool with
        // that many initial threads; otherwise it joins the JVM's default group.
        if(threads > 0) {
        	ExecutorService executorService = Executors.newCachedThreadPool();
        	AsynchronousChannelGroup channelGroup = AsynchronousChannelGroup.withCachedThreadPool(executorService, threads);

            serverSocketChannel =  AsynchronousServerSocketChannel.open(channelGroup);
        } else {
        	serverSocketChannel =  AsynchronousServerSocketChannel.open();
        }

        serverContext.setServerSocketChannel(serverSocketChannel);

        this.serverContext = serverContext;
    }

    public void start() throws IOException {
        AsynchronousServerSocketChannel serverSocketChannel = this.serverContext.getServerSocketChannel();

        int port = this.serverContext.getPort();
        String host = this.serverContext.getHost();
        serverSocketChannel.bind(new InetSocketAddress(host, port));

        log.info("HIO服务端已启动，开始监听：[{}:{}]", host, port);

        // accept returns at once, and ServerAcceptHandler re-arms it for each further connection.
        serverSocketChannel.accept(this.serverContext, new ServerAcceptHandler());

        // 不让服务器停止
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (waitObject) {
                    try {
                        // Waits on waitObject so this thread keeps running. Started from a
                        // non-daemon thread it is itself non-daemon, which keeps the JVM from
                        // exiting while all I/O runs on pool threads.
                        waitObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

}

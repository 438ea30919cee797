/*
 * Creates the client's socket channel and session, starts an asynchronous connect whose outcome
 * goes to ClientConnectHandler, then starts a thread that blocks on a shared lock object. The
 * session is fully filled in before connect is called, because the handler reads its listener,
 * channel and buffers as soon as the connect completes. An IOException while opening the channel
 * is rethrown as UncheckedIOException.
 */
package cn.dalroria.hio.client;

import cn.dalroria.hio.context.ClientSession;
import cn.dalroria.hio.core.HioListener;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HioClient {

    private static Logger log = LoggerFactory.getLogger(HioClient.class);

    private ClientSession clientSession;

    /**
     * Static, so every HioClient shares this one lock and all keep-alive threads wait on it.
     */
    private static final Object waitObject = new Object();

    public HioClient(final String host, final int port, int threads, int heartbeat, HioListener listener){
        final InetSocketAddress address = new InetSocketAddress(host, port);
        try {
            // 客户端异步Socket通道
            AsynchronousSocketChannel channel;

            // With a positive thread count the channel joins its own group, backed by a cached
            // thread pool with an initial size of 5. Otherwise it uses the default group and the
            // stored count becomes 0, e.g. -2 is saved as 0.
            if (threads > 0) {
                // 创建通道组线程池
                AsynchronousChannelGroup group = AsynchronousChannelGroup.withCachedThreadPool(Executors.newCachedThreadPool(), 5);
                channel = AsynchronousSocketChannel.open(group);
            } else {
                threads = 0;
                channel = AsynchronousSocketChannel.open();
            }

            clientSession = new ClientSession();
            clientSession.setInetSocketAddress(address);
            clientSession.setThreads(threads);
            // A negative heartbeat is stored as 0, e.g. -3 becomes 0; zero and positive values are
            // kept.
            clientSession.setHeartbeat(heartbeat<0?0:heartbeat);
            clientSession.setChannel(channel);
            clientSession.setListener(listener);

            // 连接、读/收事件
            channel.connect(address, clientSession, new ClientConnectHandler());

            // 阻塞一个线程以保持客户端存活
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (waitObject){
                        try {
                            waitObject.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

    }
}

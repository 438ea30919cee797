/*
 * Exercises the server and client end to end over the loopback address. Each server runs a
 * Recorder that echoes every message back. Each client uses a non-echoing Recorder whose queues
 * collect connected sessions, messages and disconnects, so tests can wait on them with timeouts.
 * The tests cover the integrity and order of echoed messages, session cleanup after close, two
 * clients on one server thread, closing on a negative length head, and constructor argument
 * checks.
 */
package cn.dalroria.hio;

import cn.dalroria.hio.client.HioClient;
import cn.dalroria.hio.context.ServerContext;
import cn.dalroria.hio.context.Session;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;
import cn.dalroria.hio.service.HioServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 经回环地址的服务端与客户端收发测试
 */
public class HioRoundTripTest {

    /**
     * 记录回调的监听器，echo为true时原样回发收到的消息
     */
    static class Recorder implements HioListener {
        /**
         * Chooses the role: true on the server side sends each read message back, false on the
         * client side queues it in messages instead.
         */
        final boolean echo;
        final BlockingQueue<Session> connected = new LinkedBlockingQueue<>();
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final BlockingQueue<Session> disconnected = new LinkedBlockingQueue<>();
        /**
         * Counts onSend calls; the first test reads it to check that earlier sends completed.
         */
        final AtomicInteger sent = new AtomicInteger();

        Recorder(boolean echo) {
            this.echo = echo;
        }

        @Override
        public void onConnect(Session session) {
            connected.add(session);
        }

        @Override
        public void onRead(Session session) {
            if (echo) {
                session.send(session.getMessage());
            } else {
                messages.add(session.getMessage());
            }
        }

        @Override
        public void onSend(Session session) {
            sent.incrementAndGet();
        }

        @Override
        public void onDisconnect(Session session) {
            disconnected.add(session);
        }
    }

    /**
     * Finds a free port by binding a ServerSocket to port 0 and closing it, then starts a server
     * on that port with the given thread count.
     */
    private static ServerContext startServer(int threads) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServerContext context = new ServerContext("127.0.0.1", port, threads, 0, new Recorder(true));
        new HioServer(context).start();
        return context;
    }

    private static Session connect(ServerContext context, Recorder listener) throws Exception {
        new HioClient("127.0.0.1", context.getPort(), 0, 0, listener);
        // Polling with a five-second limit instead of take makes a failed connect fail the test
        // rather than hang it.
        Session session = listener.connected.poll(5, SECONDS);
        assertNotNull("客户端未连接", session);
        return session;
    }

    @Test
    public void messagesComeBackWholeAndInOrder() throws Exception {
        ServerContext context = startServer(0);
        Recorder client = new Recorder(false);
        Session session = connect(context, client);

        // 多字节文本、远超读缓冲区且一次写不完的长消息、其后的短消息
        char[] big = new char[8_000_000];
        Arrays.fill(big, 'x');
        // The three echoes are later compared in this same order; the middle string is 8,000,000
        // copies of 'x'.
        String[] messages = {"你好，hio", new String(big), "hi"};
        for (String message : messages) {
            session.send(message);
        }
        for (String message : messages) {
            assertTrue("回发的消息不一致", message.equals(client.messages.poll(10, SECONDS)));
        }
        // 收到"hi"的回发时，前两条消息的onSend必已触发
        assertTrue(client.sent.get() >= 2);
        // One client connected, so exactly one server session should be tracked before close.
        assertEquals(1, context.getServerSessionSet().size());

        HioWorker.close(session, client);
        Recorder server = (Recorder) context.getListener();
        assertNotNull("服务端未收到断开", server.disconnected.poll(5, SECONDS));
        // Waits up to 50 × 100 ms, about five seconds, for the server's session set to drain, and
        // stops as soon as it is empty.
        for (int i = 0; i < 50 && !context.getServerSessionSet().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(context.getServerSessionSet().isEmpty());
    }

    @Test
    public void serverWithOneThreadServesTwoClients() throws Exception {
        // With a single server thread, each echo must still reach only its own client: "a" to
        // first and "b" to second.
        ServerContext context = startServer(1);
        Recorder first = new Recorder(false);
        Recorder second = new Recorder(false);
        connect(context, first).send("a");
        connect(context, second).send("b");
        assertEquals("a", first.messages.poll(5, SECONDS));
        assertEquals("b", second.messages.poll(5, SECONDS));
    }

    @Test
    public void negativeLengthHeadClosesConnection() throws Exception {
        ServerContext context = startServer(0);
        try (Socket socket = new Socket("127.0.0.1", context.getPort())) {
            // With this timeout, a server that never closes the connection makes the read throw
            // after five seconds instead of blocking.
            socket.setSoTimeout(5000);
            new DataOutputStream(socket.getOutputStream()).writeInt(-1);
            // A read of -1 means end of stream, so the server must have closed the connection
            // after receiving the head value -1.
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void portBelowOneIsRefused() {
        // Port 0 is the value under test, and the constructor itself must throw.
        new ServerContext(null, 0, 0, 0, null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void serverWithoutContextIsRefused() throws Exception {
        // A null context must be refused by the HioServer constructor, before start is ever
        // reached.
        new HioServer(null);
    }
}

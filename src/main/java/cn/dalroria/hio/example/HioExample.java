/*
 * Runs a chat demo in one of two modes chosen from the command line. In server mode a listener
 * prints connects and disconnects and, on every read, sends the message to each session in the
 * server context's session set. In client mode the listener hands the connected session to the
 * main thread through a queue, and onRead prints whatever arrives. The main thread then sends each
 * stdin line and closes the session at end of input.
 */
package cn.dalroria.hio.example;

import cn.dalroria.hio.client.HioClient;
import cn.dalroria.hio.config.HioConfig;
import cn.dalroria.hio.context.ServerContext;
import cn.dalroria.hio.context.ServerSession;
import cn.dalroria.hio.context.Session;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;
import cn.dalroria.hio.service.HioServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聊天示例
 * server PORT：把收到的每条消息转发给所有会话
 * client HOST PORT：发送标准输入的每一行，打印收到的消息
 */
public class HioExample {

    public static void main(String[] args) throws Exception {
        // Any first argument other than "server", including a misspelled one, selects client mode,
        // which then reads the host and port from the next two arguments.
        if ("server".equals(args[0])) {
            server(Integer.parseInt(args[1]));
        } else {
            client(args[1], Integer.parseInt(args[2]));
        }
    }

    private static void server(int port) throws Exception {
        HioListener listener = new HioListener() {
            @Override
            public void onConnect(Session session) {
                System.out.println("客户端已连接");
            }

            @Override
            public void onRead(Session session) {
                String message = session.getMessage();
                // 转发给所有会话
                for (ServerSession serverSession : ((ServerSession) session).getServerContext().getServerSessionSet()) {
                    serverSession.send(message);
                }
            }

            @Override
            public void onSend(Session session) {
            }

            @Override
            public void onDisconnect(Session session) {
                System.out.println("客户端已断开");
            }
        };
        new HioServer(new ServerContext(null, port, 0, 0, listener)).start();
    }

    private static void client(String host, int port) throws Exception {
        // Serves as a handoff: onConnect adds the session, and the take below blocks the main
        // thread until that happens.
        final BlockingQueue<Session> connected = new LinkedBlockingQueue<>();
        HioListener listener = new HioListener() {
            @Override
            public void onConnect(Session session) {
                connected.add(session);
            }

            @Override
            public void onRead(Session session) {
                System.out.println(session.getMessage());
            }

            @Override
            public void onSend(Session session) {
            }

            @Override
            public void onDisconnect(Session session) {
                System.out.println("连接已断开");
            }
        };
        new HioClient(host, port, 0, 0, listener);

        // 等待连接成功，再逐行发送标准输入
        Session session = connected.take();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, HioConfig.CHARSET));
        String line;
        while ((line = reader.readLine()) != null) {
            session.send(line);
        }
        // Reached only when readLine returns null, that is when standard input ends.
        HioWorker.close(session, listener);
        // Exit ends the JVM without waiting for any threads that may still be running.
        System.exit(0);
    }
}

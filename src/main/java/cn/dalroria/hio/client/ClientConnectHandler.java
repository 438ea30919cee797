/*
 * Handles the result of the client's asynchronous connect. On success it stamps the session's
 * creation time and tells the listener. It then starts the first read with a new
 * ClientReadHandler, waits for the first queued outgoing message and passes it to HioWorker.write.
 * On failure it closes the session with the cause.
 */
package cn.dalroria.hio.client;

import cn.dalroria.hio.context.ClientSession;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientConnectHandler implements CompletionHandler<Void, ClientSession> {

    private static Logger log = LoggerFactory.getLogger(ClientConnectHandler.class);

    @Override
    public void completed(Void result, ClientSession clientSession) {
        clientSession.setCreateTime(System.currentTimeMillis());
        HioListener listener = clientSession.getListener();
        AsynchronousSocketChannel channel = clientSession.getChannel();
        ByteBuffer readByteBuffer = clientSession.getReadByteBuffer();
        if (listener != null){
            listener.onConnect(clientSession);
        }
        // The read is started before blocking on the queue, so incoming data is handled even while
        // nothing has been sent yet.
        channel.read(readByteBuffer, clientSession, new ClientReadHandler());
        try {
            // take() blocks this completion thread until send() queues a message.
            String take = clientSession.getWriteQueue().take();
            HioWorker.write(take, clientSession);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failed(Throwable exc, ClientSession session){
        HioWorker.close(session, exc);
    }
}

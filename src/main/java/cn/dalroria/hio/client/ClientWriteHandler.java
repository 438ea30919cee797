/*
 * Handles each completed write on a client channel. It adds the written bytes to the write total
 * and restarts the write until the buffer is drained. Then it tells the listener and blocks for
 * the next queued message, so each message is finished before the next is taken from the queue.
 */
package cn.dalroria.hio.client;

import cn.dalroria.hio.context.ClientSession;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;

import java.nio.channels.CompletionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientWriteHandler implements CompletionHandler<Integer, ClientSession> {

    private static Logger log = LoggerFactory.getLogger(ClientWriteHandler.class);

    @Override
    public void completed(Integer length, ClientSession clientSession) {
        clientSession.setWriteTime(System.currentTimeMillis());
        clientSession.setWriteFlow(clientSession.getWriteFlow()+length);
        // 未写完的部分继续写入
        if (clientSession.getWriteByteBuffer().hasRemaining()) {
            // A write may move fewer bytes than remain, so the same buffer and handler are reused
            // and the listener is not told yet.
            clientSession.getChannel().write(clientSession.getWriteByteBuffer(), clientSession, this);
            return;
        }
        // onSend fires once per fully drained buffer, not once per partial write.
        HioListener listener = clientSession.getListener();
        if (listener != null){
            listener.onSend(clientSession);
        }
        try {
            String take = clientSession.getWriteQueue().take();
            HioWorker.write(take, clientSession);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that take() cleared, so later code on this thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void failed(Throwable exc, ClientSession clientSession){
        HioWorker.close(clientSession, exc);
    }
}

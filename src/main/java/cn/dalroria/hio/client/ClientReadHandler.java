/*
 * Handles each completed read on a client channel. A zero or negative count closes the session.
 * Otherwise the count is added to the read total, the read time is updated, HioWorker.read
 * consumes the buffer, and the next read is started with this same handler, so reads run as a
 * chain.
 */
package cn.dalroria.hio.client;

import cn.dalroria.hio.context.ClientSession;
import cn.dalroria.hio.core.HioWorker;

import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientReadHandler implements CompletionHandler<Integer, ClientSession> {

    private static Logger log = LoggerFactory.getLogger(ClientReadHandler.class);

    @Override
    public void completed(Integer length, ClientSession clientSession) {
        if (length <= 0) {
            // -1 is the channel's end-of-stream value, reported as the server closing the
            // connection; 0 gets the plain length message.
            if (length == -1){
                HioWorker.close(clientSession, "读取长度为" + length+"，服务端主动断开连接");
            }else {
                HioWorker.close(clientSession, "读取长度为" + length);
            }
            return;
        }
        clientSession.setReadFlow(clientSession.getReadFlow() + length);
        clientSession.setReadTime(System.currentTimeMillis());
        ByteBuffer readByteBuffer = clientSession.getReadByteBuffer();
        HioWorker.read(readByteBuffer, clientSession);
        // This read comes only after HioWorker.read, because it refills the same buffer.
        clientSession.getChannel().read(readByteBuffer, clientSession, this);
    }

    @Override
    public void failed(Throwable exc, ClientSession clientSession){
        HioWorker.close(clientSession,exc);
    }
}

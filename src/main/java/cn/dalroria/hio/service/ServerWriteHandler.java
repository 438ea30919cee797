/*
 * Completion handler for server writes. It records the write time and traffic, and finishes
 * partially written frames. Once a frame is fully written it reports onSend, then sends the next
 * message taken from the session's write queue, so writes on a session go out one at a time.
 */
package cn.dalroria.hio.service;

import cn.dalroria.hio.context.ServerContext;
import cn.dalroria.hio.context.ServerSession;
import cn.dalroria.hio.core.HioListener;
import cn.dalroria.hio.core.HioWorker;

import java.nio.channels.CompletionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端写处理器
 */

public class ServerWriteHandler implements CompletionHandler<Integer, ServerSession> {

    private static Logger log = LoggerFactory.getLogger(ServerWriteHandler.class);

    @Override
    public void completed(Integer length, ServerSession serverSession) {
        // 累计写入流量
        serverSession.setWriteTime(System.currentTimeMillis());
        serverSession.setWriteFlow(serverSession.getWriteFlow() + length);

        // 未写完的部分继续写入
        if(serverSession.getWriteByteBuffer().hasRemaining()) {
            // A socket write may send only part of the buffer, so writing the same buffer again
            // continues from its position until the frame is complete.
            serverSession.getChannel().write(serverSession.getWriteByteBuffer(), serverSession, this);
            return;
        }

        // 回调 onSend方法
        ServerContext serverContext = serverSession.getServerContext();
        HioListener listener = serverContext.getListener();
        if(listener != null) {
            listener.onSend(serverSession);
        }

        // 取出写队列一条消息写入通道
        try {
            // take may wait for the next queued message, and if the wait is interrupted the
            // thread's interrupt status is restored.
            String take = serverSession.getWriteQueue().take();
            HioWorker.write(take, serverSession);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void failed(Throwable exc, ServerSession serverSession) {
        HioWorker.close(serverSession, exc);
    }
}

/*
 * Completion handler for server reads. It updates the session's traffic counters and passes the
 * bytes to HioWorker.read for framing and callbacks. It then issues the next read with the same
 * buffer, so one read is in flight per session until the connection closes.
 */
package cn.dalroria.hio.service;

import cn.dalroria.hio.context.ServerSession;
import cn.dalroria.hio.core.HioWorker;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端读处理器
 */
public class ServerReadHandler implements CompletionHandler<Integer, ServerSession> {

    private static Logger log = LoggerFactory.getLogger(ServerReadHandler.class);

    @Override
    public void completed(Integer length, ServerSession serverSession) {
        // A result of -1 means the peer closed its side, and any non-positive count ends the
        // session through HioWorker.close.
        if(length <= 0) {
            if(length == -1) {
                HioWorker.close(serverSession, "读取长度为" + length + "，客户端主动断开连接");
            } else {
                HioWorker.close(serverSession, "读取长度为" + length);
            }
            return;
        }

        // 累计读取大小
        serverSession.setReadFlow(serverSession.getReadFlow() + length);
        serverSession.setReadTime(System.currentTimeMillis());

        // 读取成功
        ByteBuffer readByteBuffer = serverSession.getReadByteBuffer();
        HioWorker.read(readByteBuffer, serverSession);

        // 继续接收消息
        AsynchronousSocketChannel channel = serverSession.getChannel();
        // HioWorker.read clears the buffer before returning, so the next read fills it from the
        // start.
        channel.read(readByteBuffer, serverSession, this);
    }

    @Override
    public void failed(Throwable exc, ServerSession serverSession) {
        HioWorker.close(serverSession, exc);
    }

}

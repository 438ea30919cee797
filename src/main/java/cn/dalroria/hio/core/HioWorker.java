/*
 * Frames and unframes text messages over asynchronous socket channels, and tears sessions down.
 * Incoming bytes go through read, which splits the stream into messages, each a 4-byte length
 * followed by that many body bytes. It keeps the partial header and body state on the Session
 * between calls and calls onRead once per complete message. The write methods build one framed
 * buffer, store it on the session and start an asynchronous write. The close methods shut down and
 * close the channel and notify onDisconnect, and the server variant also drops the session from
 * the context's session set.
 */
package cn.dalroria.hio.core;

import cn.dalroria.hio.client.ClientWriteHandler;
import cn.dalroria.hio.config.HioConfig;
import cn.dalroria.hio.context.ClientSession;
import cn.dalroria.hio.context.ServerContext;
import cn.dalroria.hio.context.ServerSession;
import cn.dalroria.hio.context.Session;
import cn.dalroria.hio.service.ServerWriteHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HIO操作工具类
 */
public class HioWorker {

    private static Logger log = LoggerFactory.getLogger(HioWorker.class);

    /**
     * 读字节缓冲区
     * @param readBuffer 读取一次输出字节缓冲区
     * @param serverSession 服务端会话
     */
    public static void read(ByteBuffer readBuffer, ServerSession serverSession) {
        // A session without a context gets a null listener, so read still frames the data but
        // delivers no callbacks.
        ServerContext serverContext = serverSession.getServerContext();
        HioListener listener = serverContext == null ? null : serverContext.getListener();
        read(readBuffer, serverSession, listener);
    }


    /**
     * 读字节缓冲区
     * @param readBuffer 读取一次输出字节缓冲区
     * @param clientSession 客户端会话
     */
    public static void read(ByteBuffer readBuffer, ClientSession clientSession) {
        HioListener listener = clientSession.getListener();
        read(readBuffer, clientSession, listener);
    }

    /**
     * 读取处理
     * 将连续的字节流按“4字节长度 + 内容”拆分为单条消息
     * @param readBuffer 本次读取到的一次字节缓冲区
     * @param session 会话对象
     * @param listener 回调函数
     */
    public static void read(ByteBuffer readBuffer, Session session, HioListener listener) {
        // The channel filled readBuffer in write mode, and flipping it exposes just the bytes
        // received by this read.
        readBuffer.flip();

        // 从会话中获取读缓冲区
        ByteBuffer headBuffer = session.getReadHeadByteBuffer();
        // A headBuffer with room left means a header is still being filled. An empty headBuffer,
        // already flipped and read by getInt, means the header is parsed and its body is still
        // arriving. This is how progress survives across calls.
        ByteBuffer bodyBuffer = session.getReadBodyByteBuffer();

        do {
            int headBufferRemaining = headBuffer.remaining();
            if(headBufferRemaining > 0) {// 未读取到请求头信息
                int readBufferRemaining = readBuffer.remaining();
                if(headBufferRemaining > readBufferRemaining) {// 当前缓冲区剩余长度小于待填充的读字节缓冲区
                    // The received bytes ran out before the header was full, so the partial header
                    // is kept and the next call resumes filling it, because break leaves
                    // headBuffer unflipped.
                    headBuffer.put(readBuffer);
                    break;
                } else if(headBufferRemaining == readBufferRemaining) {
                    headBuffer.put(readBuffer);
                } else {
                    // More bytes arrived than the header needs, so only the missing header bytes
                    // are copied and the rest of readBuffer is left for the body.
                    byte[] bytes = new byte[headBufferRemaining];
                    readBuffer.get(bytes);
                    headBuffer.put(bytes);
                }
                headBuffer.flip();
                // Flip plus getInt moves the position to the limit, so remaining() is 0 on later
                // passes and the header branch is skipped until headBuffer.clear().
                int length = headBuffer.getInt();
                // A negative length cannot be a body size, so the rest of the received bytes are
                // discarded and the session is closed before any callback.
                if(length < 0) {
                    log.error("无效的消息长度：{}", length);
                    readBuffer.clear();
                    close(session, listener);
                    return;
                }
                // 为内容分配空间，随读取进度按需扩容
                bodyBuffer = ByteBuffer.allocate(Math.min(length, readBuffer.capacity()));
                session.setReadBodyByteBuffer(bodyBuffer);
            }

            int readBufferRemaining = readBuffer.remaining();
            // The absolute getInt(0) rereads the length, because the relative getInt already
            // advanced the position.
            int bodyLength = headBuffer.getInt(0);
            // A zero-length body must still be delivered even when no bytes remain, so that case
            // enters the body branch with nothing to copy.
            if(readBufferRemaining > 0 || bodyLength == 0) {
                int bodyBufferRemaining = bodyLength - bodyBuffer.position();
                // The body buffer grows only as far as this read needs. Example: with a readBuffer
                // capacity of 1024 and a length of 5000, the first allocation is 1024. After 1020
                // body bytes have arrived, a further 1024 bytes need 2044, so the capacity doubles
                // to 2048, and it never grows past 5000.
                bodyBuffer = ensureCapacity(bodyBuffer,
                        bodyBuffer.position() + Math.min(bodyBufferRemaining, readBufferRemaining), bodyLength);
                session.setReadBodyByteBuffer(bodyBuffer);
                // The body is still incomplete, so what arrived is kept and the code waits for the
                // next read.
                if(bodyBufferRemaining > readBufferRemaining) {
                    bodyBuffer.put(readBuffer);
                    break;
                } else if(bodyBufferRemaining == readBufferRemaining) {
                    bodyBuffer.put(readBuffer);
                } else {
                    // Only the rest of this body is copied; any bytes past it belong to the next
                    // message and are handled by the next loop pass.
                    byte[] bytes = new byte[bodyBufferRemaining];
                    readBuffer.get(bytes);
                    // 将读字节数组写入读字节缓冲区
                    bodyBuffer.put(bytes);
                }

                // 回调读取消息
                if(listener != null) {
                    // Flipping lets the listener see the body in read mode, from position 0 to its
                    // length.
                    bodyBuffer.flip();
                    listener.onRead(session);
                }

                // 读字节缓冲区置空
                headBuffer.clear();
                // The body buffer is detached from the session once onRead returns, so the
                // listener has to consume it inside the callback.
                bodyBuffer = null;
                session.setReadBodyByteBuffer(null);
            }
        } while (readBuffer.hasRemaining());

        // 清空缓冲区
        readBuffer.clear();
    }

    /**
     * 扩容内容缓冲区
     * @param buffer 当前内容缓冲区
     * @param required 所需容量
     * @param max 最大容量
     * @return 容量足够的内容缓冲区
     */
    private static ByteBuffer ensureCapacity(ByteBuffer buffer, int required, int max) {
        // The same buffer comes back when it already fits. Otherwise the new capacity is the
        // larger of double the old capacity and the required size, capped at max. The doubling is
        // done in long so it cannot overflow int.
        if(buffer.capacity() >= required) {
            return buffer;
        }
        int capacity = (int) Math.min(Math.max((long) buffer.capacity() * 2, required), max);
        ByteBuffer expanded = ByteBuffer.allocate(capacity);
        // Flipping before put copies bytes 0 up to the old position, and leaves the new buffer
        // positioned after them so filling continues where it stopped.
        buffer.flip();
        expanded.put(buffer);
        return expanded;
    }

    /**
     * 服务端输出字节缓冲区
     * @param str 待写入字符串
     * @param serverSession 服务端会话
     */
    public static void write(String str, ServerSession serverSession) {
        // 获取客户端Channel
        AsynchronousSocketChannel channel = serverSession.getChannel();

        // 输出字节缓冲区
        byte[] content = str.getBytes(HioConfig.CHARSET);
        // The body length is the encoded byte count in HioConfig.CHARSET, not the string length,
        // so multi-byte characters are counted correctly.
        ByteBuffer writeByteBuffer = ByteBuffer.allocate(HioConfig.HEAD_SIZE + content.length);
        // 写入4个字节表示消息内容长度
        writeByteBuffer.putInt(content.length);
        // 写入消息内容字节数组
        writeByteBuffer.put(content);
        // Flipping makes the channel write from the first header byte through the last body byte.
        writeByteBuffer.flip();

        // 设置写字节缓冲区
        serverSession.setWriteByteBuffer(writeByteBuffer);
        // 异步写
        channel.write(writeByteBuffer, serverSession, new ServerWriteHandler());
    }

    /**
     * 客户端输出字节缓冲区
     * @param str 待写入字符串
     * @param clientSession 客户端会话
     */
    public static void write(String str, ClientSession clientSession) {
        AsynchronousSocketChannel channel = clientSession.getChannel();

        byte[] content = str.getBytes(HioConfig.CHARSET);
        // Same framing as the server write: a length int followed by the encoded body.
        ByteBuffer writeByteBuffer = ByteBuffer.allocate(HioConfig.HEAD_SIZE + content.length);
        // 填充长度
        writeByteBuffer.putInt(content.length);
        // 填充内容
        writeByteBuffer.put(content);
        writeByteBuffer.flip();

        // 设置写字节缓冲区
        clientSession.setWriteByteBuffer(writeByteBuffer);
        channel.write(writeByteBuffer, clientSession, new ClientWriteHandler());
    }

    /**
     * 关闭服务端会话
     * @param serverSession 服务端回话对象
     * @param exc 异常
     */
    public static void close(ServerSession serverSession, Throwable exc) {
        // The exception's toString becomes the logged close reason.
        close(serverSession, exc.toString());
    }

    /**
     * 关闭服务端会话
     * @param serverSession 服务端回话对象
     * @param tips 关闭原因提示
     */
    public static void close(ServerSession serverSession, String tips) {
        log.error("{}", tips);

        ServerContext serverContext = serverSession.getServerContext();
        // onDisconnect runs before the session is removed from the set, so the listener still
        // finds it among the server sessions.
        close(serverSession, serverContext.getListener());

        Set<ServerSession> serverSessionSet = serverContext.getServerSessionSet();
        serverSessionSet.remove(serverSession);
    }

    /**
     * 关闭客户端会话
     * @param clientSession 客户端会话
     * @param tips 关闭原因提示
     */
    public static void close(ClientSession clientSession, String tips) {
        log.error("{}", tips);
        close(clientSession, clientSession.getListener());

    }

    /**
     * 关闭客户端会话
     * @param clientSession 客户端会话
     * @param exc 异常
     */
    public static void close(ClientSession clientSession, Throwable exc) {
        close(clientSession, exc.toString());
    }

    /**
     * 关闭会话
     * @param session 会话
     * @param callback 回调函数
     */
    public static void close(Session session, HioListener callback) {
        AsynchronousSocketChannel channel = session.getChannel();
        // onDisconnect fires only while the channel is still open, so closing the same session
        // again does nothing and the listener is not notified twice.
        if(channel != null && channel.isOpen()) {
            // Each step has its own try block, so a failing shutdown does not stop the later
            // close.
            try {
                channel.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                channel.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(callback!= null) {
                callback.onDisconnect(session);
            }
        }
    }


    /**
     * 关闭会话
     * @param channel 通道
     * @param tips 关闭原因提示
     */
    public static void close(AsynchronousSocketChannel channel, String tips) {
        // Same shutdown sequence without a session or callback, so no listener is notified.
        try {
            channel.shutdownInput();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            channel.shutdownOutput();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Incrementally decodes frames from read buffers into a connection context, keeping partial
 * progress in the context's header and content buffers so one frame may span several reads. The
 * first byte gives the header size. Once the header is full, its first four bytes give the content
 * size, which sizes the content buffer. Each read buffer passed in must already be flipped for
 * reading.
 */
package cn.dalroria.hio.utils;

import cn.dalroria.hio.model.ConnectContext;

import java.nio.ByteBuffer;

public class ByteBufferUtils {
    /** 内容长度上限, 与发送端允许的最大内容长度一致 */
    private static final int MAX_CONTENT_LENGTH = 2147483519;

    /**
     * 将读取到的数据依次填入连接上下文的头部缓冲区和内容缓冲区
     */
    public static void parse(ByteBuffer readBuffer, ConnectContext connectContext) {
        ByteBuffer headBuffer = connectContext.getHeadBuffer();
        ByteBuffer contentBuffer = connectContext.getContentBuffer();

        if (headBuffer == null) {
            byte headLength = readBuffer.get();
            // A header under 4 bytes cannot hold the content length; a byte above 127 reads as
            // negative and is rejected here too.
            if (headLength < 4) {
                throw new IllegalArgumentException("错误的头部长度");
            }
            headBuffer = ByteBuffer.allocate(headLength);
            connectContext.setHeadBuffer(headBuffer);
        }
        int headRemaining = headBuffer.remaining();
        if (headRemaining > 0) {
            // A partial header is copied whole and readBuffer is left empty, so the content step
            // is skipped and the next call resumes filling the header.
            if (readBuffer.remaining() < headRemaining) {
                headBuffer.put(readBuffer);
            } else {
                byte[] bytes = new byte[headRemaining];

                readBuffer.get(bytes);
                headBuffer.put(bytes);

                // Flipping lets the content length be read from the header start; moving the
                // position back to capacity afterwards leaves remaining at zero, so later calls
                // skip header filling.
                headBuffer.flip();
                int length = headBuffer.getInt();
                if (length < 0 || length > MAX_CONTENT_LENGTH) {
                    throw new IllegalArgumentException("错误的内容长度");
                }
                contentBuffer = ByteBuffer.allocate(length);
                connectContext.setContentBuffer(contentBuffer);

                headBuffer.position(headBuffer.capacity());
            }
        }
        if (readBuffer.hasRemaining()) {
            int contentRemaining = contentBuffer.remaining();
            // If the content buffer has room for everything left in readBuffer, all of it is
            // copied; otherwise only contentRemaining bytes are taken and the rest stay in
            // readBuffer.
            if (contentRemaining >= readBuffer.remaining()) {
                contentBuffer.put(readBuffer);
            } else {
                byte[] bytes = new byte[contentRemaining];

                readBuffer.get(bytes);
                contentBuffer.put(bytes);
            }
        }
    }
}

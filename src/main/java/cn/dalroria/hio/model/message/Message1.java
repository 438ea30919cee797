/*
 * Encodes a message into one byte buffer ready for writing. The layout is a one-byte header
 * length, a four-byte content length, the type byte, a length-prefixed receiver and then the
 * content bytes. One constructor builds this from a type, a receiver and text; the other
 * re-encodes a decoded Message and appends a length-prefixed sender to the header. getByteBuffer
 * flips the buffer for reading.
 */
package cn.dalroria.hio.model.message;

import cn.dalroria.hio.config.HioConfig;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class Message1 implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte messageType;
    /** 发送者 */
    private String sender;
    /** 消息接收者 */
    private String receiver;
    private ByteBuffer buffer;

    public Message1(MessageType messageType, String receiver, String content) {
        if (messageType == null) {
            throw new IllegalArgumentException("错误的消息类型");
        }
        if (receiver == null || receiver.length() < 1) {
            throw new IllegalArgumentException("无效的身份标识");
        }
        // The 60 limit is measured in encoded bytes, matching the ID limit on a connection
        // context.
        byte[] receiverBytes = receiver.getBytes(HioConfig.CHARSET);
        if (receiverBytes.length > 60) {
            throw new IllegalArgumentException("身份标识的字节码长度不能超过60位");
        }
        byte[] contentBytes = content.getBytes(HioConfig.CHARSET);
        // Content is capped at the same bound the parser in ByteBufferUtils accepts.
        if (contentBytes.length > 2147483519) {
            throw new IllegalArgumentException("发送内容长度过长");
        }

        this.messageType = messageType.getType();
        this.receiver = receiver;
        System.out.println("数据长度：" + contentBytes.length);
        // Counts the bytes after the header-length byte: 4 for the content length, 1 for the type,
        // 1 for the receiver length, plus the receiver bytes, so a 10-byte receiver gives 16.
        int headLength = 1 + 4 + 1 + receiverBytes.length;
        // Adds the leading header-length byte and the content, e.g. 1 + 16 + 5 = 22 for five
        // content bytes.
        this.buffer = ByteBuffer.allocate(1 + headLength + contentBytes.length);
        this.buffer.put((byte) headLength);
        this.buffer.putInt(contentBytes.length);
        this.buffer.put(this.messageType);
        this.buffer.put((byte) receiverBytes.length);
        this.buffer.put(receiverBytes);
        this.buffer.put(contentBytes);
    }

    public Message1(String sender, Message message) {
        byte[] senderBytes = sender.getBytes(HioConfig.CHARSET);
        // Extends the original header length by one sender-length byte plus the sender bytes, e.g.
        // 16 + 1 + 3 = 20 for a three-byte sender.
        int headLength = 1 + senderBytes.length + message.getHeadLength();
        // The content buffer must have exactly contentLength bytes remaining, or the final put
        // overflows or leaves unwritten space.
        this.buffer = ByteBuffer.allocate(message.getContentLength() + headLength + 1);
        this.buffer.put((byte) headLength);
        this.buffer.putInt(message.getContentLength());
        this.buffer.put(message.getMessageType());
        this.buffer.put(message.getReceiverLength());
        // A zero receiver length writes only the length byte.
        if (message.getReceiverLength() > 0) {
            this.buffer.put(message.getReceiver());
        }
        this.buffer.put((byte) senderBytes.length);
        if (senderBytes.length > 0) {
            this.buffer.put(senderBytes);
        }
        ByteBuffer content = message.getContent();
        this.buffer.put(content);
    }



    /**
     * After the flip, the limit sits at the written end and the position at zero; a second call
     * without reading sets the limit to zero.
     */
    public ByteBuffer getByteBuffer() {
        this.buffer.flip();
        return this.buffer;
    }
}

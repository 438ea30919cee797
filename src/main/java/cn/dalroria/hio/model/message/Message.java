/*
 * Carries the decoded parts of one frame. These are a one-byte header length, a header buffer of
 * that size and a four-byte content length. They are followed by the message type, then the
 * receiver and sender, each preceded by a one-byte length, and finally the content buffer. The
 * constructor only sets the header length and allocates the header buffer; every other field stays
 * at its default until a setter assigns it. Message1 reads these fields through the getters to
 * re-encode the frame with a sender added.
 */
package cn.dalroria.hio.model.message;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 发送的数据中有消息的meta
 */
public class Message implements Serializable {
    public static final long serialVersionUID = 1L;

    /** 头部长度, 1字节, 初始化,   */
    private byte headLength;
    /** 头部数据, headLength个字节, 初始化 */
    private ByteBuffer head;
    /** 后续的data长度, 4个字节, 初始化 */
    private int contentLength;
    /** 消息类型, 1字节 */
    private byte messageType;
    /** 接收者长度, 可以为0, 1字节  */
    private byte receiverLength;
    /** 接收者 */
    private byte[] receiver;
    /** 发送者, 可以为0, 1个字节  */
    private byte senderLength;
    /** 发送者 */
    private byte[] sender;

    /**
     * Message1 copies only the bytes between this buffer's position and limit, so the buffer must
     * already be positioned for reading.
     */
    private ByteBuffer content;

    /**
     * A negative headLength, such as a value above 127 stored as a byte, makes allocate throw
     * IllegalArgumentException.
     */
    public Message(byte headLength) {
        this.headLength = headLength;
        this.head = ByteBuffer.allocate(headLength);
    }

    public byte getHeadLength() {
        return headLength;
    }

    /**
     * Changing the length later does not resize the header buffer allocated by the constructor.
     */
    public void setHeadLength(byte headLength) {
        this.headLength = headLength;
    }

    public ByteBuffer getHead() {
        return head;
    }

    public void setHead(ByteBuffer head) {
        this.head = head;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public byte getReceiverLength() {
        return receiverLength;
    }

    public void setReceiverLength(byte receiverLength) {
        this.receiverLength = receiverLength;
    }

    public byte[] getReceiver() {
        return receiver;
    }

    public void setReceiver(byte[] receiver) {
        this.receiver = receiver;
    }

    public byte getSenderLength() {
        return senderLength;
    }

    public void setSenderLength(byte senderLength) {
        this.senderLength = senderLength;
    }

    public byte[] getSender() {
        return sender;
    }

    public void setSender(byte[] sender) {
        this.sender = sender;
    }

    public ByteBuffer getContent() {
        return content;
    }

    public void setContent(ByteBuffer content) {
        this.content = content;
    }
}

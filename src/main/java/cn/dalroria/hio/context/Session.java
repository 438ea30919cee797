/*
 * Keeps the per-connection state shared by client and server sessions: the channel, the read and
 * write buffers, unbounded queues of incoming and outgoing strings, byte counters and timestamps.
 * send() only enqueues text, and the write handlers take it from the queue. getMessage() decodes
 * the current message body as UTF-8.
 */
package cn.dalroria.hio.context;

import cn.dalroria.hio.config.HioConfig;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

public class Session {

    private String id;

    /**
     * Volatile, so a channel set on one thread is visible to completion handlers running on
     * others.
     */
    private volatile AsynchronousSocketChannel channel;

    /**
     * Raw read target of READ_SIZE, 1024 bytes, refilled by each channel read.
     */
    private ByteBuffer readByteBuffer = ByteBuffer.allocate(HioConfig.READ_SIZE);

    /**
     * Sized to HEAD_SIZE, 4 bytes, enough for one int header.
     */
    private ByteBuffer readHeadByteBuffer = ByteBuffer.allocate(HioConfig.HEAD_SIZE);

    /**
     * Null until a body buffer is set; getMessage returns null in that state.
     */
    private ByteBuffer readBodyByteBuffer;

    private ByteBuffer writeByteBuffer;

    private LinkedBlockingQueue<String> readQueue = new LinkedBlockingQueue<>();

    /**
     * Unbounded, so put() in send never waits for space.
     */
    private LinkedBlockingQueue<String> writeQueue = new LinkedBlockingQueue<>();

    /**
     * Running byte totals, increased by the read and write handlers.
     */
    private long readFlow;

    private long writeFlow;

    /**
     * Millisecond times of the last completed read and write.
     */
    private long readTime;

    private long writeTime;

    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AsynchronousSocketChannel getChannel() {
        return channel;
    }

    public void setChannel(AsynchronousSocketChannel channel) {
        this.channel = channel;
    }

    public ByteBuffer getReadByteBuffer() {
        return readByteBuffer;
    }

    public void setReadByteBuffer(ByteBuffer readByteBuffer) {
        this.readByteBuffer = readByteBuffer;
    }

    public ByteBuffer getReadHeadByteBuffer() {
        return readHeadByteBuffer;
    }

    public void setReadHeadByteBuffer(ByteBuffer readHeadByteBuffer) {
        this.readHeadByteBuffer = readHeadByteBuffer;
    }

    public ByteBuffer getReadBodyByteBuffer() {
        return readBodyByteBuffer;
    }

    public void setReadBodyByteBuffer(ByteBuffer readBodyByteBuffer) {
        this.readBodyByteBuffer = readBodyByteBuffer;
    }

    public ByteBuffer getWriteByteBuffer() {
        return writeByteBuffer;
    }

    public void setWriteByteBuffer(ByteBuffer writeByteBuffer) {
        this.writeByteBuffer = writeByteBuffer;
    }

    public LinkedBlockingQueue<String> getReadQueue() {
        return readQueue;
    }

    public void setReadQueue(LinkedBlockingQueue<String> readQueue) {
        this.readQueue = readQueue;
    }

    public LinkedBlockingQueue<String> getWriteQueue() {
        return writeQueue;
    }

    public void setWriteQueue(LinkedBlockingQueue<String> writeQueue) {
        this.writeQueue = writeQueue;
    }

    public long getReadFlow() {
        return readFlow;
    }

    public void setReadFlow(long readFlow) {
        this.readFlow = readFlow;
    }

    public long getWriteFlow() {
        return writeFlow;
    }

    public void setWriteFlow(long writeFlow) {
        this.writeFlow = writeFlow;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public void setWriteTime(long writeTime) {
        this.writeTime = writeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage(){
        if(readBodyByteBuffer==null){
            return null;
        }
        // Decoding moves position to limit; the flip then sets limit to that position and position
        // to 0. For example, a 5-byte body goes from 0/5 to 5/5 and back to 0/5, so repeated calls
        // return the same text. The buffer must already be flipped for reading before the first
        // call.
        CharBuffer charBuffer = HioConfig.CHARSET.decode(readBodyByteBuffer);
        // 解码后复位，便于再次读取消息体
        readBodyByteBuffer.flip();
        return charBuffer.toString();
    }

    public void send(String msg){
        try {
            // If interrupted while putting, the message is not queued and the exception is only
            // printed.
            writeQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

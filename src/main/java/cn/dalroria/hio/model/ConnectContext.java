/*
 * Holds per-connection state for an asynchronous socket: an identifier, the channel, a fixed-size
 * read buffer, and the header and content buffers that a frame parser fills across reads. The
 * header and content buffers start null. ByteBufferUtils.parse creates them through the setters,
 * so whether they exist and how full they are shows how far the current frame has been read.
 * Creation and update timestamps both start at construction time.
 */
package cn.dalroria.hio.model;

import cn.dalroria.hio.config.HioConfig;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;

public class ConnectContext implements Serializable {
    public static final long serialVersionUID = 1L;

    private String id;
    private AsynchronousSocketChannel channel;
    /**
     * Heap buffer sized by HioConfig.READ_SIZE, allocated as each context is created.
     */
    private ByteBuffer readByteBuffer = ByteBuffer.allocate(HioConfig.READ_SIZE);
    private ByteBuffer headBuffer;
    private ByteBuffer contentBuffer;
    private long createTime;
    private long updateTime;
    public ConnectContext(String id, AsynchronousSocketChannel channel) {
        byte[] bytes = id.getBytes(HioConfig.CHARSET);
        // The limit is in encoded bytes under the configured charset, not characters, so an ID of
        // multi-byte characters can fail with fewer than 60 characters.
        if (bytes.length > 60) {
            throw new IllegalArgumentException("ID的字节长度不能大于60");
        }
        this.id = id;
        this.channel = channel;
        // A single clock reading makes the creation and update times start equal.
        long now = System.currentTimeMillis();
        this.createTime = now;
        this.updateTime = now;
    }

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

    public ByteBuffer getHeadBuffer() {
        return headBuffer;
    }

    public void setHeadBuffer(ByteBuffer headBuffer) {
        this.headBuffer = headBuffer;
    }

    public ByteBuffer getContentBuffer() {
        return contentBuffer;
    }

    public void setContentBuffer(ByteBuffer contentBuffer) {
        this.contentBuffer = contentBuffer;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

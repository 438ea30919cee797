/*
 * Feeds hand-built frames to HioWorker.read through a Session's read buffer and collects each
 * message that the listener's onRead reports. It checks reassembly of a frame split across two
 * reads and of several frames packed into one read.
 */
package cn.dalroria.hio.core;

import cn.dalroria.hio.config.HioConfig;
import cn.dalroria.hio.context.Session;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * HioWorker.read 拆包测试
 */
public class HioWorkerTest {

    private final List<String> messages = new ArrayList<>();

    private final HioListener listener = new HioListener() {
        @Override
        public void onConnect(Session session) {
        }

        @Override
        public void onRead(Session session) {
            messages.add(session.getMessage());
        }

        @Override
        public void onSend(Session session) {
        }

        @Override
        public void onDisconnect(Session session) {
        }
    };

    /**
     * Builds one frame: the content length written by putInt as a big-endian head, then the
     * content bytes in HioConfig.CHARSET; "ab" gives 0,0,0,2 followed by its two bytes.
     */
    private static byte[] frame(String message) {
        byte[] content = message.getBytes(HioConfig.CHARSET);
        return ByteBuffer.allocate(HioConfig.HEAD_SIZE + content.length).putInt(content.length).put(content).array();
    }

    @Test
    public void framesSplitAcrossAndPackedInReads() {
        Session session = new Session();
        ByteBuffer readBuffer = session.getReadByteBuffer();
        byte[] first = frame("ab");

        // 第一次读取只含半个长度头
        readBuffer.put(first, 0, 2);
        // The test expects read to keep these two head bytes for the next call and to report
        // nothing yet.
        HioWorker.read(readBuffer, session, listener);
        assertEquals(0, messages.size());

        // 第二次读取含其余部分、一条完整消息和结尾的空消息
        readBuffer.put(first, 2, first.length - 2).put(frame("你好")).put(frame(""));
        // All three messages must arrive in order, and the zero-length frame must still produce an
        // empty message.
        HioWorker.read(readBuffer, session, listener);
        assertEquals(Arrays.asList("ab", "你好", ""), messages);
    }
}

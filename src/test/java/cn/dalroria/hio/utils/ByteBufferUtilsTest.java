/*
 * Checks that ByteBufferUtils.parse carries a ConnectContext's head and content state over from
 * one partial buffer to the next.
 */
package cn.dalroria.hio.utils;

import cn.dalroria.hio.config.HioConfig;
import cn.dalroria.hio.model.ConnectContext;

import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ByteBufferUtilsTest {

    @Test
    public void parseFillsHeadAndContentAcrossTwoReads() {
        ConnectContext context = new ConnectContext("id", null);
        // 头部长度1字节，头部4字节内容长度，其后为内容；分两次读到
        ByteBufferUtils.parse(ByteBuffer.wrap(new byte[]{4, 0, 0}), context);
        // The bytes 0,5 complete the head as 0,0,0,5, the big-endian int 5, and the five bytes of
        // "hello" then fill the content buffer; the flip readies all 7 bytes for parse.
        ByteBuffer second = ByteBuffer.allocate(7).put(new byte[]{0, 5}).put("hello".getBytes(HioConfig.CHARSET));
        second.flip();
        ByteBufferUtils.parse(second, context);

        assertEquals(5, context.getHeadBuffer().getInt(0));
        assertFalse(context.getContentBuffer().hasRemaining());
        assertEquals("hello", new String(context.getContentBuffer().array(), HioConfig.CHARSET));
    }
}

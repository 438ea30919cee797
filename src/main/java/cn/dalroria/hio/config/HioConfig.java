/*
 * Holds fixed settings shared by the sessions: UTF-8 text encoding, a 4-byte int header, the
 * 1024-byte read buffer size and two restart times.
 */
package cn.dalroria.hio.config;

import java.nio.charset.Charset;

public class HioConfig {

    /**
     * 编码
     */
    public final static Charset CHARSET = Charset.forName("UTF-8");

    /**
     * 协议头字节数，本配置为{@code int}类型，故而为4字节
     */
    public final static int HEAD_SIZE = 4;

    /**
    *  每次读取ByteBuffer大小
    */
    public final static int READ_SIZE = 1024;

    /**
     * 服务端重启时间
     */
    public final static int SERVER_RESTART = 5;

    /**
     * 客户端重连时间
     */
    public final static int CLIENT_RESTART = 5;
}

package cn.dalroria.hio.core;

import cn.dalroria.hio.context.Session;

/**
 * 异步回调接口
 */
public interface HioListener {

    /**
     * 连接成功时触发
     */
    void onConnect(Session session);

    /**
     * 接收到一条完整消息时触发
     */
    void onRead(Session session);

    /**
     * 消息发送完成时触发
     */
    void onSend(Session session);

    /**
     * 连接断开时触发
     */
    void onDisconnect(Session session);

}

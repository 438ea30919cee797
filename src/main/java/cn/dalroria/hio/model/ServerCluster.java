/*
 * Serializable model holding a port, an IP string and a list of connection contexts; it declares
 * no accessors.
 */
package cn.dalroria.hio.model;

import java.io.Serializable;
import java.util.List;

public class ServerCluster implements Serializable {
    public static final long serialVersionUID = 1L;

    private int port;
    private String ip;
    private List<ConnectContext> connectContextList;


}

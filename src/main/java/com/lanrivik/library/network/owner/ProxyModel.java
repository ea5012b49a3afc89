/*
 * Holds an HTTP proxy's host address and port, fixed at construction since there are no setters;
 * Serializable so the whole pair can be persisted.
 */
package com.lanrivik.library.network.owner;

import java.io.Serializable;

/**
 * 类描述：http代理设置，由Hawk保存
 */
public class ProxyModel implements Serializable {

    private String ipAddress;
    private int port;

    public ProxyModel(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}

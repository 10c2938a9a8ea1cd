/*
 * A plain holder of tunnel settings: setters fill it, and getters hand back the local port, the
 * remote address and port, and the SNI. localIp, clientChildCount and clientMppc have setters
 * only, so nothing in this type reads them back. No value is checked, and unset fields keep Java's
 * null and 0.
 */
package com.obvanix.Tunnel;

/**
 * Parameters of the local tunnel: where it listens and which server, under which SNI, it reaches.
 */
public class Config {

    private String localIp;
    private int localPort;
    private int clientChildCount;
    private int clientMppc;
    private String remoteIp;
    private int remotePort;
    private String sni;

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setClientChildCount(int clientChildCount) {
        this.clientChildCount = clientChildCount;
    }

    public void setClientMppc(int clientMppc) {
        this.clientMppc = clientMppc;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getSni() {
        return sni;
    }

    public void setSni(String sni) {
        this.sni = sni;
    }
}

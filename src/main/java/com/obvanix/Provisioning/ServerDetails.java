package com.obvanix.Provisioning;

import java.util.List;

/**
 * One provisioned server. Protocol 5 is OpenVPN over UDP and 6 over TCP, both straight to the
 * server; any other protocol goes over TCP through the local TLS tunnel, named by sniList.
 */
public class ServerDetails {

    private String name;
    private String ip;
    private int port;
    private int protocol;
    private List<String> sniList;
    private String certificate;
    public transient boolean isSelected;

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getProtocol() {
        return protocol;
    }

    public List<String> getSniList() {
        return sniList;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

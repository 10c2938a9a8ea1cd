/*
 * Collects connection settings through setters and renders them, in a fixed order, as the lines of
 * an OpenVPN client profile that ends in an inline <ca> block. Nothing is checked or defaulted:
 * each value is written as set, so every setter the profile needs must be called before
 * createConfig.
 */
package com.obvanix.Configuration;

import android.content.Context;

/**
 * Builds the text of an OpenVPN client config from the values set on it.
 */
public class ClientConfig {

    private String clientName;
    private String protocol;
    private int localPort;
    private String cipherMethod;
    private boolean compression;
    private boolean replay;
    private int verbLevel;
    private String subnet;
    private String ip;
    private String excludedRoutes;

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setCipherMethod(String cipherMethod) {
        this.cipherMethod = cipherMethod;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public void setVerbLevel(int verbLevel) {
        this.verbLevel = verbLevel;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setExcludedRoutes(String excludedRoutes) {
        this.excludedRoutes = excludedRoutes;
    }

    /**
     * The config connects as clientName ("client") over protocol to ip:localPort, keeps the
     * excluded address with the subnet mask off the tunnel and trusts the server certificate cert.
     */
    public StringBuilder createConfig(Context context, String cert) {
        StringBuilder config = new StringBuilder();
        // clientName is written alone as the first line, so it must itself be a whole directive,
        // such as client.
        config.append(clientName).append('\n');
        config.append("dev tun\n");
        config.append("proto ").append(protocol).append('\n');
        config.append("remote ").append(ip).append(' ').append(localPort).append('\n');
        config.append("cipher ").append(cipherMethod).append('\n');
        // comp-lzo is added only when compression is on, and no-replay only when replay is off;
        // the field defaults (false, false) therefore give no-replay and no comp-lzo.
        if (compression) {
            config.append("comp-lzo\n");
        }
        if (!replay) {
            config.append("no-replay\n");
        }
        config.append("verb ").append(verbLevel).append('\n');
        if (excludedRoutes != null) {
            config.append("route ").append(excludedRoutes).append(' ').append(subnet).append(" net_gateway\n");
        }
        // cert must not be null; trimming drops surrounding blank lines so the block holds only
        // the certificate text.
        config.append("<ca>\n").append(cert.trim()).append("\n</ca>\n");
        // The builder itself is returned, so the caller may append further lines.
        return config;
    }
}

package com.obvanix.fragments;

import java.util.List;

/**
 * The connection parameters of the server being connected to, handed to the worker task.
 */
public class SelectedServer {

    public String ip;
    public int port;
    public int protocol;
    public List<String> sniList;
    public String cert;

    public SelectedServer(String ip, int port, int protocol, List<String> sniList, String cert) {
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.sniList = sniList;
        this.cert = cert;
    }
}

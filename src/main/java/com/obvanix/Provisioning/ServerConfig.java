package com.obvanix.Provisioning;

import java.util.ArrayList;

/**
 * A provisioning response: what it says of the account, and the servers it may connect to.
 */
public class ServerConfig {

    public boolean validityExpired;
    public boolean passwordInvalid;
    public ArrayList<ServerDetails> servers = new ArrayList<>();
}

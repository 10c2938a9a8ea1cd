package com.obvanix.Tunnel;

public class Constants {

    /**
     * The name the connection's OpenVPN profile is stored under.
     */
    public static final String VPN_PROFILE_NAME = "obvanix";
}

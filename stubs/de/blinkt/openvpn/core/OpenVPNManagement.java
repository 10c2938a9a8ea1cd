// Stand-in for the OpenVPN library's management interface, which is not served from a registry.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /**
     * Only stopVPN is declared here, unlike the library, whose interface has more methods.
     */
    boolean stopVPN(boolean replaceConnection);
}

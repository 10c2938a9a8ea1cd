// Stand-in for the OpenVPN library's profile, which is not served from a registry: holds what
// ConfigParser read from a client config.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class VpnProfile implements Serializable {

    public String mName;
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
    public String mCipher;
    public boolean mUseLzo;
    public String mCaFilename;
    public ArrayList<String> mExcludedRoutes = new ArrayList<>();
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}

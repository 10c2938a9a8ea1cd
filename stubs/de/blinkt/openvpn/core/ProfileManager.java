// Stand-in for the OpenVPN library's profile store, which is not served from a registry: keeps the
// profiles in memory and in the app's files, and remembers which one is connected.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {

    private static final String PREFS = "VPNList";
    private static ProfileManager instance;
    private static VpnProfile mLastConnectedVpn;

    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    private void loadVPNList(Context context) {
        for (String uuid : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet("vpnlist", new HashSet<>())) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), uuid + ".vp")))) {
                VpnProfile profile = (VpnProfile) in.readObject();
                profiles.put(uuid, profile);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public VpnProfile getProfileByName(String name) {
        VpnProfile found = null;
        for (VpnProfile profile : profiles.values()) {
            // When several profiles share a name this returns the last in insertion order, unlike
            // the library, which returns the first match.
            if (profile.mName.equals(name)) {
                found = profile;
            }
        }
        return found;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), profile.getUUID() + ".vp")))) {
            out.writeObject(profile);
        }
    }

    public void saveProfileList(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public static VpnProfile get(Context context, String uuid) {
        return uuid == null ? null : getInstance(context).profiles.get(uuid);
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        // The context is ignored and nothing is persisted, unlike the library, which also stores
        // the profile's UUID in preferences as the last connected one.
        mLastConnectedVpn = profile;
    }

    public static VpnProfile getLastConnectedVpn() {
        return mLastConnectedVpn;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        mLastConnectedVpn = null;
    }
}

/*
 * Runs as a short-lived screen. onCreate looks up the profile named in the intent and asks for VPN
 * consent when the system requires it; onActivityResult then starts the service and closes the
 * screen. When consent already exists, onCreate calls onActivityResult itself with RESULT_OK, so
 * both paths meet in one place.
 */
package com.obvanix.Tunnel;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Starts the stored profile whose UUID it is given: asks the user's consent to a VPN where it is
 * still needed, then starts OpenVPNService with that profile and finishes.
 */
public class LaunchVPN extends Activity {

    /**
     * Callers must put the profile UUID under this exact key.
     */
    public static final String EXTRA_KEY = "com.example.vpnclient.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile selectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or an unknown UUID gives null, and the screen closes without starting
        // anything.
        selectedProfile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (selectedProfile == null) {
            finish();
            return;
        }
        // prepare returns null once the user has already allowed this app's VPN.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, selectedProfile.getUUID().toString());
            startService(intent);
        }
        // Closes in every case, including a refused consent.
        finish();
    }
}

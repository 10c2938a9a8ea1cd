// Stand-in for the OpenVPN library's VPN engine, which cannot run here: started with a stored
// profile it reports "connected" through local "VPN_STAT" broadcasts, and its management's stopVPN
// reports the disconnect and stops it. It opens no tunnel.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IBinder mBinder = new LocalBinder();
    private OpenVPNManagement mManagement;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    /**
     * Reports CONNECTED synchronously inside this call, whereas the library's service connects on
     * its own threads and reports later.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ProfileManager.setConnectedVpnProfile(this, profile);
        mManagement = new OpenVPNManagement() {
            @Override
            public boolean stopVPN(boolean replaceConnection) {
                mManagement = null;
                ProfileManager.setConntectedVpnProfileDisconnected(OpenVPNService.this);
                sendStatus("NOT_CONNECTED");
                stopSelf();
                return true;
            }
        };
        sendStatus("CONNECTED");
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return mManagement;
    }

    private void sendStatus(String status) {
        Intent intent = new Intent("VPN_STAT");
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

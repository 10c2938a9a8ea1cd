/*
 * Runs the main screen around the server-list fragment it hosts: its buttons forward refresh and
 * quick connect to that fragment, and connecting, disConencted and onStatusChanged are the entry
 * points that update the header and the progress bar. The server list is fetched on a worker
 * thread and saved through PrefManager, which later answers the account checks made before each
 * quick connect. The VPN service reports over a local broadcast named VPN_STAT. Most methods reach
 * the fragment by its id and expect it to be attached.
 */
package com.obvanix.NewDashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.pro_partner_vpn.R;
import com.obvanix.Provisioning.Information;
import com.obvanix.fragments.ServerListFragment;
import com.obvanix.utilities.PrefManager;
import com.obvanix.utilities.StatusManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The start screen: hosts ServerListFragment, fetches the server list from the provisioning
 * server and follows the VPN service's status broadcasts.
 */
public class ConnectActivity extends AppCompatActivity implements StatusManager {

    /**
     * Stored in preferences by name, so renaming a constant makes a state saved earlier
     * unreadable.
     */
    public enum VPN_CONNECTION_STATE {NOT_CONNECTED, CONNECTING, CONNECTED}

    /**
     * 1 once a provisioning response came over the network.
     */
    public static int networkStatus = 0;
    /**
     * True while no connection is being made or held: the server rows accept connect clicks.
     */
    public boolean isConnected = true;
    /**
     * Null until openDialog inflates it; onStatusChanged checks for that.
     */
    public View data_layout;
    public ImageView connect_status;
    public View actionRefresh;
    private TextView connectedServerText;
    private PrefManager prefManager;

    /**
     * On the service's "connected" report, stores CONNECTED and shows which server it is.
     */
    private final BroadcastReceiver vpnStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a CONNECTED status is handled; any other status value, or a missing one, is
            // ignored here.
            if ("CONNECTED".equals(intent.getStringExtra("status"))) {
                // The server name comes from what was stored when connecting began, not from the
                // broadcast.
                String server = prefManager.getConnectionWithServer();
                prefManager.setConnectionState(VPN_CONNECTION_STATE.CONNECTED);
                connectedServerText.setText(server);
                onStatusChanged("Connected to " + server);
                ServerListFragment fragment = getServerListFragment();
                // Fills the bar that connecting left at its last value.
                fragment.connectionProgress.setProgress(100);
                fragment.connectionProgress.setText("100%");
                fragment.connectionConnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because the click handlers and the receiver set up below read it.
        prefManager = new PrefManager(this);
        setContentView(R.layout.activity_connect);
        connect_status = findViewById(R.id.connect_status);
        connectedServerText = findViewById(R.id.connected_server_text);
        actionRefresh = findViewById(R.id.action_refresh);
        actionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServerListFragment().onRefreshOnClickButoon();
            }
        });
        // Expiry is checked before the password, so with both flags set only the expiry toast
        // shows; each check parses the stored provisioning response again.
        findViewById(R.id.quick_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefManager.isValidityExpired()) {
                    Toast.makeText(ConnectActivity.this, "Your validity expired", Toast.LENGTH_LONG).show();
                } else if (prefManager.isPasswordInvalid()) {
                    Toast.makeText(ConnectActivity.this, "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
                } else {
                    getServerListFragment().startQuickConnection();
                }
            }
        });
        // Paired with the unregister in onDestroy; without that, the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(vpnStatusReceiver, new IntentFilter("VPN_STAT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnStatusReceiver);
        super.onDestroy();
    }

    private ServerListFragment getServerListFragment() {
        // findFragmentById returns null when no such fragment is attached; callers here expect it
        // to be attached.
        return (ServerListFragment) getSupportFragmentManager().findFragmentById(R.id.server_list_fragment);
    }

    @Override
    public void onStatusChanged(String status) {
        getServerListFragment().headerConnectionStatusText.setText(status);
        if (data_layout != null) {
            ((TextView) data_layout).setText(status);
        }
    }

    /**
     * Shows the dialog that holds data_layout, where the connection's status is shown.
     */
    public void openDialog() {
        // Each call inflates a new view and replaces data_layout, so status updates reach only the
        // latest dialog.
        data_layout = getLayoutInflater().inflate(R.layout.dialog_data, null);
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(data_layout).show();
    }

    /**
     * Fetches the server list off the main thread and stores it for Information.fetchServerConfig;
     * a failed request keeps the stored list and tells the user. The fragment then redraws it.
     */
    public void sendProvisiningRequest() {
        // Read on the calling thread, before the worker starts.
        final String url = getString(R.string.provisioning_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A server that never answers fails the fetch after 10 s instead of holding
                    // the thread.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // getInputStream throws for an HTTP error status, which the outer catch turns
                    // into the failure toast; the finally releases the connection either way.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            body.write(buffer, 0, read);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Decoded as UTF-8 whatever charset the server declares.
                    String response = body.toString("UTF-8");
                    // Checked before storing, so a body that Information.parse rejects never
                    // replaces the last good list; an empty body also parses to null and is
                    // rejected.
                    if (Information.parse(response) == null) {
                        throw new IOException("Not a provisioning response");
                    }
                    prefManager.setProvisioningResponse(response);
                    // Set only on success; a failure leaves it as it was.
                    networkStatus = 1;
                } catch (Exception e) {
                    // A toast needs the main thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConnectActivity.this, "Could not fetch the server list", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after success and failure alike, and on this worker thread rather than the
                // main thread.
                getServerListFragment().gotProvisiongResponse();
            }
        }).start();
    }

    /**
     * Puts the activity's own connection display back to idle.
     */
    public void disConencted(boolean fromService) {
        // Only clears the server name; the header status and the progress bar are left as they
        // are.
        connectedServerText.setText("");
    }

    /**
     * Shows that a connection to name is being made, with its progress, and keeps the list from
     * being refreshed until DisconnectConnection enables actionRefresh again.
     */
    public void connecting(String name, int progress) {
        // For name Alpha and progress 40, the header reads Connecting to Alpha and the bar shows
        // 40%.
        onStatusChanged("Connecting to " + name);
        ServerListFragment fragment = getServerListFragment();
        fragment.connectionProgress.setVisibility(View.VISIBLE);
        fragment.connectionProgress.setProgress(progress);
        fragment.connectionProgress.setText(progress + "%");
        // Refresh is both made unclickable and dimmed to 40% opacity while connecting.
        actionRefresh.setClickable(false);
        actionRefresh.setAlpha(0.4f);
    }
}

/*
 * Wraps one private SharedPreferences file with typed getters and setters for three keys. The
 * account checks hold no state of their own: each call goes back to Information.fetchServerConfig,
 * which reads and parses the stored response again, so the checks follow the newest response as
 * soon as it is saved.
 */
package com.obvanix.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvanix.NewDashboard.ConnectActivity;
import com.obvanix.Provisioning.Information;
import com.obvanix.Provisioning.ServerConfig;

/**
 * The app's stored state: the connection state, the server connected to and the last provisioning
 * response, whose account flags isValidityExpired and isPasswordInvalid report.
 */
public class PrefManager {

    private static final String PREF_NAME = "obvanix_prefs";
    private static final String KEY_CONNECTION_STATE = "connection_state";
    private static final String KEY_CONNECTION_WITH_SERVER = "connection_with_server";
    private static final String KEY_PROVISIONING_RESPONSE = "provisioning_response";

    private final Context context;
    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public ConnectActivity.VPN_CONNECTION_STATE getConnectionState() {
        // A missing entry reads as NOT_CONNECTED; a stored string that names no constant makes
        // valueOf throw IllegalArgumentException.
        return ConnectActivity.VPN_CONNECTION_STATE.valueOf(preferences.getString(KEY_CONNECTION_STATE,
                ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED.name()));
    }

    public void setConnectionState(ConnectActivity.VPN_CONNECTION_STATE state) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putString(KEY_CONNECTION_STATE, state.name()).apply();
    }

    public String getConnectionWithServer() {
        return preferences.getString(KEY_CONNECTION_WITH_SERVER, "");
    }

    public void setConnectionWithServer(String serverName) {
        // null is stored as empty text, which matches the getter's default.
        preferences.edit().putString(KEY_CONNECTION_WITH_SERVER, serverName == null ? "" : serverName).apply();
    }

    public String getProvisioningResponse() {
        // null means no response has been saved yet.
        return preferences.getString(KEY_PROVISIONING_RESPONSE, null);
    }

    public void setProvisioningResponse(String response) {
        preferences.edit().putString(KEY_PROVISIONING_RESPONSE, response).apply();
    }

    public boolean isValidityExpired() {
        ServerConfig config = Information.fetchServerConfig(context);
        // A missing or unreadable response counts as not expired; isPasswordInvalid treats its
        // flag the same way.
        return config != null && config.validityExpired;
    }

    public boolean isPasswordInvalid() {
        ServerConfig config = Information.fetchServerConfig(context);
        return config != null && config.passwordInvalid;
    }
}

/*
 * Drives whole connection flows under Robolectric. Each test stores the served list and starts
 * ConnectActivity through AppTestSupport, then triggers a connect from the spinner or a server
 * row. It then inspects the stored OpenVPN profile, the LaunchVPN intent that was started and the
 * screen. The helpers pair each UI step with a wait, because the worker builds the profile off the
 * main thread. One test also runs a real TLS server on loopback to check the bytes and SNI that
 * pass through the local tunnel, and another flips the account flags to check that no connection
 * starts.
 */
package com.obvanix.fragments;

import static com.obvanix.fragments.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.pro_partner_vpn.R;
import com.obvanix.NewDashboard.ConnectActivity;
import com.obvanix.Tunnel.Constants;
import com.obvanix.Tunnel.LaunchVPN;
import com.obvanix.utilities.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /** Picks a server in the spinner and waits for the worker to hand the profile to LaunchVPN. */
    static Intent connectFromSpinner(ConnectActivity activity, int position) throws Exception {
        // Selecting a position is what starts the connect; idleFor advances the main looper 300 ms
        // so the work posted to it runs.
        fragment(activity).mySpinner.setSelection(position);
        idleFor(300);
        return launchedVpn(activity);
    }

    /** Clicks a row's connect layout and lets its delayed connect run. */
    static void clickRowConnect(ConnectActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list_view_server_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.connect_layout).performClick();
        idleFor(300);
    }

    static Intent connectFromRow(ConnectActivity activity, int position) throws Exception {
        clickRowConnect(activity, position);
        return launchedVpn(activity);
    }

    /** Waits for the worker without running the main looper, which would lay out views while it starts LaunchVPN. */
    static Intent launchedVpn(ConnectActivity activity) throws Exception {
        // Polls for at most 500 × 20 ms = 10 s; peek leaves the intent in place for
        // getNextStartedActivity below.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if any other activity was started first.
        assertEquals(LaunchVPN.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs LaunchVPN with the user's consent; returns the service start it asks for. */
    static Intent consentGiven(Intent launch) {
        // Cleared so getNextStartedService returns the start made by this LaunchVPN, not an
        // earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // A null prepare result means consent already exists, so LaunchVPN starts the service from
        // onCreate without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        // create() alone runs onCreate, which goes straight to onActivityResult and starts the
        // service.
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static VpnProfile storedProfile() {
        return ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Constants.VPN_PROFILE_NAME);
    }

    /** A TLS server on the address of the tunnel servers in the stand-in's list; echoes "pong" and records the SNI. */
    static SSLServerSocket tlsServer(AtomicReference<String> sni) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ConnectTest.class.getResourceAsStream("/tls-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // Port 8443 on loopback, where the listed tunnel servers point; the test cannot bind if
        // that port is taken.
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(8443, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one connection only, then closes it.
            try (SSLSocket socket = (SSLSocket) server.accept()) {
                // Reading the 4-byte ping first completes the handshake, so the session's
                // requested server names are set by the next line.
                socket.getInputStream().read(new byte[4]);
                sni.set(((SNIHostName) ((ExtendedSSLSession) socket.getSession()).getRequestedServerNames().get(0)).getAsciiName());
                socket.getOutputStream().write("pong".getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        return server;
    }

    /** Conscrypt's server sessions don't tell the requested SNI; the JDK's TLS does, on both ends. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void spinnerConnectsThroughTunnelAndLaunchesVpn() throws Exception {
        // Stored before start so the screen builds its list from it.
        store(servedList());
        ConnectActivity activity = start();
        AtomicReference<String> sni = new AtomicReference<>();
        try (SSLServerSocket server = tlsServer(sni)) {
            Intent launch = connectFromSpinner(activity, 1);

            // These checks run right after LaunchVPN is started, before any VPN service reports
            // in.
            assertEquals(ConnectActivity.VPN_CONNECTION_STATE.CONNECTING, new PrefManager(activity).getConnectionState());
            assertEquals("Connecting to Etisalat Mobile", fragment(activity).headerConnectionStatusText.getText().toString());
            assertFalse(activity.actionRefresh.isClickable());
            VpnProfile profile = storedProfile();
            assertEquals(profile.getUUID().toString(), launch.getStringExtra("com.example.vpnclient.shortcutProfileUUID"));
            // OpenVPN is pointed at the local tunnel over TCP rather than at the server itself.
            assertEquals("127.0.0.1", profile.mServerName);
            assertFalse(profile.mUseUdp);
            assertEquals("AES-128-CBC", profile.mCipher);
            // The loopback host is among the routes kept off the VPN.
            assertTrue(profile.mExcludedRoutes.contains("127.0.0.1/255.255.255.255"));
            // The CA field holds the certificate text itself, not a file path.
            assertTrue(profile.mCaFilename.startsWith("-----BEGIN CERTIFICATE-----"));
            int port = Integer.parseInt(profile.mServerPort);
            // The tunnel's local port is drawn from 1196 to 1214.
            assertTrue(port >= 1196 && port <= 1214);

            // ping travels through the tunnel to tlsServer, which answers pong only after a
            // complete TLS handshake.
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
                client.getOutputStream().write("ping".getBytes());
                byte[] reply = new byte[4];
                // readNBytes waits for all 4 bytes, so a short reply fails the count check.
                assertEquals(4, client.getInputStream().readNBytes(reply, 0, 4));
                assertEquals("pong", new String(reply));
            }
            // The SNI the server saw is the one taken from the listed server's SNI list.
            assertEquals("www.example.com", sni.get());
        }
    }

    @Test
    public void launchVpnStartsServiceWithProfileOnceConsentIsGiven() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        // Position 3 is a UDP server, so this launch involves no tunnel.
        Intent launch = connectFromSpinner(activity, 3);

        Intent started = consentGiven(launch);
        assertEquals(OpenVPNService.class.getName(), started.getComponent().getClassName());
        assertEquals(storedProfile().getUUID().toString(), started.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));
    }

    @Test
    public void udpServerConnectsStraightWithoutProxy() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        connectFromSpinner(activity, 3);

        VpnProfile profile = storedProfile();
        // A UDP server gets a profile aimed straight at its listed address and port, and no tunnel
        // is created, so tp stays null.
        assertTrue(profile.mUseUdp);
        assertEquals("127.0.0.1", profile.mServerName);
        assertEquals("1194", profile.mServerPort);
        assertNull(fragment(activity).tp);
    }

    @Test
    public void rowConnectLayoutConnectsToThatRowsServer() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        // Row 3 lists a TCP server that is reached straight on its listed port; the stored name
        // shows which row was used.
        connectFromRow(activity, 3);

        assertEquals("du WiFi", new PrefManager(activity).getConnectionWithServer());
        VpnProfile profile = storedProfile();
        assertFalse(profile.mUseUdp);
        assertEquals("1194", profile.mServerPort);
    }

    @Test
    public void expiredOrInvalidAccountIsRefused() throws Exception {
        // The replace matches only while the JSON has exactly this spacing; if it does not, the
        // flag stays false and the toast check fails.
        store(servedList().replace("\"validityExpired\": false", "\"validityExpired\": true"));
        ConnectActivity activity = start();
        fragment(activity).mySpinner.setSelection(1);
        idleFor(300);
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());

        // Stored while the screen is running, because each check reads preferences again; this
        // copy starts from the original text, so validity is false again.
        store(servedList().replace("\"passwordInvalid\": false", "\"passwordInvalid\": true"));
        clickRowConnect(activity, 0);
        assertEquals("Password has changed,please logout and login again with changed password", ShadowToast.getTextOfLatestToast());

        // Neither refusal started LaunchVPN or changed the stored connection state.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED, new PrefManager(activity).getConnectionState());
    }
}

/*
 * Robolectric tests of connection status. A test connects through the ConnectTest helpers, has the
 * shared service from AppTestSupport run onStartCommand with the consent intent so it broadcasts
 * CONNECTED, then checks the saved state and header text. It then disconnects through the spinner
 * button or a row's disconnect layout and expects the teardown that assertDisconnects checks.
 * Further tests cover a disconnect racing the worker thread, quick connect, an expired validity
 * and teardown on destroy.
 */
package com.obvanix.fragments;

import static com.obvanix.fragments.AppTestSupport.*;
import static com.obvanix.fragments.ConnectTest.clickRowConnect;
import static com.obvanix.fragments.ConnectTest.connectFromRow;
import static com.obvanix.fragments.ConnectTest.consentGiven;
import static com.obvanix.fragments.ConnectTest.connectFromSpinner;
import static com.obvanix.fragments.ConnectTest.launchedVpn;
import static com.obvanix.fragments.ConnectTest.storedProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.pro_partner_vpn.R;
import com.obvanix.NewDashboard.ConnectActivity;
import com.obvanix.utilities.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import de.blinkt.openvpn.core.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /** Gives consent in LaunchVPN and lets the service start as the host starts it. */
    private static void serviceConnects(Intent launch) {
        // Flags 0 and start id 1 go to the service, and idle() runs the main looper so the local
        // CONNECTED broadcast reaches the activity before anything is asserted.
        service.onStartCommand(consentGiven(launch), 0, 1);
        idle();
    }

    private static void assertConnectedTo(ConnectActivity activity, String server) {
        assertEquals(ConnectActivity.VPN_CONNECTION_STATE.CONNECTED, new PrefManager(activity).getConnectionState());
        assertEquals("Connected to " + server, fragment(activity).headerConnectionStatusText.getText().toString());
    }

    /**
     * Null management and no last connected profile show that stopVPN ran; the header reads
     * Disconnecting... until 2000 ms of idle time pass, then the not-connected text, and the
     * refresh action takes clicks again.
     */
    private static void assertDisconnects(ConnectActivity activity) {
        assertNull(service.getManagement());
        assertNull(ProfileManager.getLastConnectedVpn());
        assertEquals(ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED, new PrefManager(activity).getConnectionState());
        assertEquals("Disconnecting...", fragment(activity).headerConnectionStatusText.getText().toString());
        idleFor(2000);
        assertEquals("You are not connected to any server", fragment(activity).headerConnectionStatusText.getText().toString());
        assertTrue(activity.actionRefresh.isClickable());
    }

    @Test
    public void connectedBroadcastThenSpinnerButtonDisconnects() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        // Spinner position 3 is du Mobile, since position 0 is the Select Server prompt.
        serviceConnects(connectFromSpinner(activity, 3));
        assertConnectedTo(activity, "du Mobile");

        activity.findViewById(R.id.connect_button_server_spinner).performClick();
        assertDisconnects(activity);
    }

    @Test
    public void rowDisconnectLayoutDisconnects() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        // Rows start at 0, so row 3 is du WiFi, one after du Mobile at row 2.
        serviceConnects(connectFromRow(activity, 3));
        assertConnectedTo(activity, "du WiFi");
        RecyclerView list = activity.findViewById(R.id.list_view_server_list);
        View disconnect = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.disconnect_layout);
        assertEquals(View.VISIBLE, disconnect.getVisibility());

        disconnect.performClick();
        assertDisconnects(activity);
    }

    /** The worker thread while it is in executeTask, or null once it has left it. */
    private static Thread worker() {
        // Matches on the text of each live thread's whole stack, so the first thread with any
        // frame naming executeTask is returned.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.toString(thread.getValue()).contains("executeTask")) {
                return thread.getKey();
            }
        }
        return null;
    }

    @Test
    public void disconnectWhileTheWorkerSetsUpStartsNoVpn() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        // The worker waits for the profile store while the user disconnects.
        synchronized (ProfileManager.class) {
            clickRowConnect(activity, 0);
            // Polls up to 500 times at 20 ms, about 10 s, until the worker exists and is BLOCKED
            // on that monitor.
            for (int i = 0; i < 500 && (worker() == null || worker().getState() != Thread.State.BLOCKED); i++) {
                Thread.sleep(20);
            }
            activity.findViewById(R.id.connect_button_server_spinner).performClick();
        }
        // Once the monitor is released the worker may go on; the test waits up to about 10 s for
        // it to leave executeTask.
        for (int i = 0; i < 500 && worker() != null; i++) {
            Thread.sleep(20);
        }
        assertNull(worker());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertDisconnects(activity);
    }

    @Test
    public void quickConnectPicksAServerOrSaysListIsEmpty() throws Exception {
        ConnectActivity empty = start();
        empty.findViewById(R.id.quick_connect).performClick();
        assertEquals("Server list is empty", ShadowToast.getTextOfLatestToast());

        store(servedList());
        ConnectActivity activity = start();
        activity.findViewById(R.id.quick_connect).performClick();
        launchedVpn(activity);
        // Quick connect may pick any of the five servers, so the saved server is only checked to
        // be one of them.
        assertTrue(Arrays.asList("Etisalat Mobile", "Etisalat WiFi", "du Mobile", "du WiFi", "All Networks")
                .contains(new PrefManager(activity).getConnectionWithServer()));
    }

    @Test
    public void quickConnectIsRefusedWhenValidityExpired() throws Exception {
        // The replace takes effect only if servedList contains exactly this text; otherwise the
        // expiry flag stays false.
        store(servedList().replace("\"validityExpired\": false", "\"validityExpired\": true"));
        ConnectActivity activity = start();
        activity.findViewById(R.id.quick_connect).performClick();
        idleFor(300);
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void destroyClosesTunnelAndUnbindsService() throws Exception {
        store(servedList());
        ConnectActivity activity = start();
        connectFromSpinner(activity, 1);
        // mServerPort is a string, so it is parsed before a first socket shows that something
        // listens on that loopback port.
        int port = Integer.parseInt(storedProfile().mServerPort);
        new Socket(InetAddress.getLoopbackAddress(), port).close();

        // Runs the lifecycle in order; afterwards the same port must refuse connections and at
        // least one service connection must have been unbound.
        controller.pause().stop().destroy();
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
    }
}

/*
 * Robolectric tests of the server list that ConnectActivity's ServerListFragment shows. Each test
 * may seed a JSON list with store, launches the activity with start, then reads the spinner, the
 * RecyclerView rows and the no-server text. Refresh tests run a local HttpServer from serve with
 * servedList, start a fetch through onRefresh or the refresh action, and poll with waitFor until
 * serversDetailList holds five servers, stopping the server in finally. The failure test refreshes
 * without serving anything and expects the error toast while the stored rows stay.
 */
package com.obvanix.fragments;

import static com.obvanix.fragments.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.pro_partner_vpn.R;
import com.obvanix.NewDashboard.ConnectActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Two servers on loopback with different ports and protocol values; the spinner lists them
     * after its prompt, so it counts three items while the list has two rows.
     */
    private static final String TWO_SERVERS = "{\"servers\": ["
            + "{\"name\": \"Etisalat Mobile\", \"ip\": \"127.0.0.1\", \"port\": 8443, \"protocol\": 1, \"sniList\": [\"a.example.com\"], \"certificate\": \"x\"},"
            + "{\"name\": \"du WiFi\", \"ip\": \"127.0.0.1\", \"port\": 1194, \"protocol\": 6, \"sniList\": [\"a.example.com\"], \"certificate\": \"x\"}]}";

    /**
     * Reads a row's name through its bound view holder; findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so this throws a NullPointerException for such a
     * position.
     */
    static String rowName(ConnectActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list_view_server_list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_server_name)).getText().toString();
    }

    @Test
    public void startShowsStoredServersInSpinnerAndList() {
        store(TWO_SERVERS);
        ConnectActivity activity = start();
        ServerListFragment fragment = fragment(activity);

        assertEquals(3, fragment.mySpinner.getCount());
        assertEquals("Select Server", fragment.mySpinner.getItemAtPosition(0));
        assertEquals("Etisalat Mobile", fragment.mySpinner.getItemAtPosition(1));
        assertEquals("du WiFi", fragment.mySpinner.getItemAtPosition(2));
        RecyclerView list = activity.findViewById(R.id.list_view_server_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Etisalat Mobile", rowName(activity, 0));
        assertEquals("du WiFi", rowName(activity, 1));
        // A non-empty list hides the no-server text, while the empty case below expects it visible
        // and zero rows.
        assertEquals(View.GONE, activity.findViewById(R.id.no_server_text).getVisibility());
    }

    @Test
    public void startWithNothingStoredShowsNoServerText() {
        ConnectActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_server_text).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_view_server_list)).getAdapter().getItemCount());
    }

    /**
     * Five served servers give five rows but six spinner items, because spinner position 0 is the
     * prompt: du Mobile sits at row 2 and at spinner position 3.
     */
    private static void assertServedListShown(ConnectActivity activity) {
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.list_view_server_list)).getAdapter().getItemCount());
        assertEquals("du Mobile", rowName(activity, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.no_server_text).getVisibility());
        assertEquals(6, fragment(activity).mySpinner.getCount());
        assertEquals("du Mobile", fragment(activity).mySpinner.getItemAtPosition(3));
    }

    @Test
    public void pullToRefreshShowsServedServers() throws Exception {
        ConnectActivity activity = start();
        HttpServer server = serve(servedList());
        try {
            fragment(activity).onRefresh();
            // The fetch completes apart from the onRefresh call, so the test polls the fragment's
            // list instead of asserting straight after it.
            waitFor(() -> fragment(activity).serversDetailList.size() == 5);
        } finally {
            // Stopped with no delay even when waitFor fails, so the port does not stay bound for
            // later tests.
            server.stop(0);
        }
        assertEquals(1, ConnectActivity.networkStatus);
        assertServedListShown(activity);
    }

    @Test
    public void refreshActionShowsServedServersAndIsLockedForThreeSeconds() throws Exception {
        ConnectActivity activity = start();
        HttpServer server = serve(servedList());
        try {
            activity.actionRefresh.performClick();
            waitFor(() -> fragment(activity).serversDetailList.size() == 5);
        } finally {
            server.stop(0);
        }
        assertServedListShown(activity);
        // Right after the refresh the list refuses clicks; it must take clicks again once idleFor
        // has moved 3000 ms on.
        assertFalse(activity.findViewById(R.id.list_view_server_list).isClickable());
        idleFor(3000);
        assertEquals(true, activity.findViewById(R.id.list_view_server_list).isClickable());
    }

    @Test
    public void failedRequestKeepsStoredList() throws Exception {
        store(TWO_SERVERS);
        ConnectActivity activity = start();
        activity.actionRefresh.performClick();
        waitFor(() -> "Could not fetch the server list".equals(ShadowToast.getTextOfLatestToast()));
        // The two stored rows remain after the failed fetch, with du WiFi still at position 1.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.list_view_server_list)).getAdapter().getItemCount());
        assertEquals("du WiFi", rowName(activity, 1));
    }
}

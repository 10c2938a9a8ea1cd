/*
 * Shows the provisioned servers both in a spinner, with a "Select Server" placeholder at index 0,
 * and in a RecyclerView list, and starts or stops the VPN from either one. setRecyclerView loads
 * the ServerConfig from Information into serversDetailList and rebuilds both views from it. A
 * connect first tears down any current session, then after 300 ms calls startConnection, which
 * runs executeTask on one AsyncTask worker. That worker may start a local TcpProxy tunnel, builds
 * an OpenVPN config with ClientConfig, saves it as a VpnProfile and launches LaunchVPN. The pieces
 * share the PrefManager connection state, the selection indexes, clickedPos, the host's
 * isConnected flag and the worker, whose cancellation stops a pending start.
 */
package com.obvanix.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.pro_partner_vpn.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvanix.Configuration.ClientConfig;
import com.obvanix.NewDashboard.ConnectActivity;
import com.obvanix.Provisioning.Information;
import com.obvanix.Provisioning.ServerConfig;
import com.obvanix.Provisioning.ServerDetails;
import com.obvanix.Tunnel.Config;
import com.obvanix.Tunnel.Constants;
import com.obvanix.Tunnel.LaunchVPN;
import com.obvanix.utilities.CredentialCheck;
import com.obvanix.utilities.PrefManager;
import com.obvanix.utilities.StatusManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import opt.log.OmLogger;

import obvanix.hu.blint.ssldroid.TcpProxy;

/**
 * The host activity must implement StatusManager and must be a ConnectActivity, because onAttach
 * and onCreate cast it to both types.
 */
public class ServerListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public FloatingActionButton floating_action_button;
    PrefManager prefManager;
    Config config = new Config();
    private RecyclerView serverListContainer;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView noServerText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = ServerListFragment.class.getSimpleName();
    Spinner mySpinner;
    MyAdapter dataAdapter;
    public String[] serverNames;
    ArrayList<ServerDetails> serversDetailList = new ArrayList<>();
    /**
     * Index into serversDetailList of the row marked selected, or -1 for none;
     * disconnectConnection and connectionConnected clear the mark on that entry and reset this to
     * -1.
     */
    public int selectedPosition = -1;
    public int imageType = 0;
    public DonutProgress connectionProgress;
    /**
     * -1 means no position; prevSelectedPosition indexes serversDetailList the same way
     * selectedPosition does.
     */
    public int connectedPosition = -1, prevSelectedPosition = -1;
    private ImageView connect_button_server_spinner;
    /**
     * Holds at most one background worker. createWorkerAsyncTask replaces it, disconnectConnection
     * cancels it, and executeTask, startVPN and the fallback startVPN poll its cancel flag through
     * isWorkerCancelled.
     */
    AsyncTask<Object, Integer, Integer> workerAsyncTask = null;
    StatusManager statusManager;
    /**
     * Local tunnel, used only for protocols other than 5 and 6. It is stopped before a new one is
     * made, on every disconnectConnection, on a cancelled worker and in onDestroy.
     */
    TcpProxy tp;
    public TextView headerConnectionStatusText;
    private Random randomGenerator;
    /**
     * Set and cleared by mConnection; stopVPN reaches the running OpenVPN management through it.
     */
    protected OpenVPNService mService;
    boolean mBound = false;
    /**
     * Last spinner position above 0 that the user picked; choosing the placeholder returns the
     * spinner to this position.
     */
    int selectedPos = -1;

    /**
     * Redraws the server list on each local "VPN_STAT" broadcast, so rows pick up the connection
     * state that PrefManager holds at that moment.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Keeps the bound OpenVPNService while the binding lasts; onDestroy unbinds this connection
     * and then nulls the field so the unbind runs only once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the list follows VPN status broadcasts
        // only while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("VPN_STAT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException at attach time if the host does not implement
        // StatusManager.
        statusManager = (StatusManager) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host activity; its isConnected flag decides whether the list rows accept a
        // connect tap and how bright their connect buttons are.
        activity = (ConnectActivity) getActivity();
        Intent intent = new Intent(getContext(), OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        // BIND_AUTO_CREATE creates the service if it is not already running, so stopVPN can reach
        // it once onServiceConnected has run.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        prefManager = new PrefManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_server_list_fragment, container, false);
    }

    /**
     * Finds the refresh layout, list, spinner and buttons and wires their listeners. It must run
     * before setRecyclerView, which uses mySpinner, serverListContainer and swipeRefreshLayout.
     */
    private void setEventListner(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        floating_action_button = view.findViewById(R.id.floating_action_button);
        serverListContainer = view.findViewById(R.id.list_view_server_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        floating_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("onClick", "floating_action_button" + isRefreshList + " activity.isConnected :" + activity.isConnected);
            }
        });

        mySpinner = view.findViewById(R.id.spinner);
        connect_button_server_spinner = view.findViewById(R.id.connect_button_server_spinner);
        connect_button_server_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle by stored state: NOT_CONNECTED starts a connect, and any other state,
                // including CONNECTING, disconnects. EstablishConnection acts only when a real
                // server (spinner position above 0) is chosen.
                if (prefManager.getConnectionState() == ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED) {

                    EstablishConnection();
                    if (((ConnectActivity)getActivity()).data_layout==null)
                    {
                        ((ConnectActivity)getActivity()).openDialog();

                    }


                } else {
                    DisconnectConnection(getActivity());

                }
            }
        });


    }

    private boolean isRefreshList = false;

    private int progress = 0;

    /**
     * Manual refresh, allowed only while not connected. isRefreshList blocks repeat requests for
     * 3000 ms; the timer then clears the refresh spinner and makes the list clickable again,
     * whether or not a provisioning response has arrived.
     */
    public void onRefreshOnClickButoon() {
        if (prefManager.getConnectionState() == ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED) {
            if (!isRefreshList) {
                isRefreshList = true;
                serverListContainer.setClickable(false);
                swipeRefreshLayout.setRefreshing(true);
                ((ConnectActivity) getActivity()).sendProvisiningRequest();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        serverListContainer.setClickable(true);
                        isRefreshList = false;

                    }
                }, 3 * 1000);

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = new Intent(getActivity(), OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        noServerText = view.findViewById(R.id.no_server_text);
        headerConnectionStatusText = view.findViewById(R.id.header_connection_status_text);

        // Uses the list as it is before loading; setRecyclerView repeats this check after it reads
        // the stored config.
        if (serversDetailList.size() > 0) {

            noServerText.setVisibility(View.GONE);

        } else {
            noServerText.setVisibility(View.VISIBLE);
        }
        Log.e("onViewCreated", "onViewCreated");
        OmLogger.logger.info("ServerList", "On view created");
        setEventListner(view);
        connectionProgress = view.findViewById(R.id.connection_progress);
        // updating progress bar color
        connectionProgress.setFinishedStrokeColor(getResources().getColor(R.color.colorPrimary));
        connectionProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.expiry_view_text));
        connectionProgress.setTextColor(getResources().getColor(R.color.colorPrimary));
        connectionProgress.setUnfinishedStrokeWidth(10);
        connectionProgress.setFinishedStrokeWidth(30);
        // Setting progress to 0 in the beginning
        connectionProgress.setProgress(0);
        connectionProgress.setText("0" + "%");
        // A maximum of 100 makes the progress value a percentage, which matches the "0%" text set
        // above.
        connectionProgress.setMax(100);
        // Called last because it needs the views that setEventListner looked up.
        setRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OmLogger.logger.info(TAG, "onDestroy: ");
        // Tears down any VPN session and tunnel when the fragment goes away, before releasing the
        // service binding it used.
        stopVPN();
        if (tp != null) {
            tp.stop();
        }
        // mConnection is nulled after unbinding, so a repeated onDestroy does not unbind a second
        // time.
        if (mConnection != null) {
            getActivity().unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Rebuilds the spinner and the list from the stored server config. runOnUiThread runs its
     * runnable inline when the caller is already on the UI thread, as onViewCreated and
     * gotProvisiongResponse are, so serversDetailList is reloaded before the spinner names below
     * are built from it.
     */
    public void setRecyclerView() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // If no config is stored, serversDetailList keeps its previous contents.
                ServerConfig config = Information.fetchServerConfig(ServerListFragment.this.getContext());
                if (config != null) {
                    OmLogger.logger.info("ServerList", "ServerConfig not null");
                    // When networkStatus is 1, the servers are copied into a fresh ArrayList, so
                    // later changes to config.servers do not change the shown list. Otherwise the
                    // config's own list object is used. In both cases the ServerDetails entries
                    // themselves are shared.
                    if (ConnectActivity.networkStatus == 1) {
                        ArrayList<ServerDetails> tempServerDetailList = new ArrayList<>();
                        for (int i = 0; i < config.servers.size(); i++) {
                            tempServerDetailList.add(config.servers.get(i));
                        }
                        serversDetailList = tempServerDetailList;
                    } else {
                        serversDetailList = config.servers;

                    }
                    OmLogger.logger.info("ServerList", "Server Detail size ==" + serversDetailList.size());
                }

                if (serversDetailList.size() > 0) {

                    noServerText.setVisibility(View.GONE);

                } else {
                    noServerText.setVisibility(View.VISIBLE);
                }
            }
        });

        // One slot for the "Select Server" placeholder plus one per server
        serverNames = new String[serversDetailList.size() + 1];
        List<String> countryList = new ArrayList<String>();
        String Default = "Select Server";
        serverNames[0] = Default;
        countryList.add(0, Default);

        // Spinner position p shows server p-1. For example, with 3 servers serverNames is {"Select
        // Server", s0, s1, s2}, and EstablishConnection maps position 2 to
        // serversDetailList.get(1).
        for (int i = 0; i < serversDetailList.size(); i++) {
            ServerDetails serverDetail = serversDetailList.get(i);
            countryList.add(serverDetail.getName());
            serverNames[i+1] = serverDetail.getName();
        }
        // MyAdapter draws items from serverNames, not from countryList, so serverNames must be
        // rebuilt (as above) before the spinner redraws.
        dataAdapter = new MyAdapter(getActivity(), android.R.layout.simple_spinner_item, countryList);
        // The spinner adapter and listener are attached only when the flag is set (first call and
        // after onRefresh); the flag is cleared so later calls keep the attached adapter and its
        // selection, and only give it the new names.
        if (isSetRecycleView) {
            isSetRecycleView=false;
            mySpinner.setAdapter(dataAdapter);

            // Every pick calls EstablishConnection; that call returns at once when the spinner
            // sits on the placeholder.
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    Log.e("item selected","" +i);
                    EstablishConnection();
                    if (((ConnectActivity)getActivity()).data_layout==null)
                    {
                        ((ConnectActivity)getActivity()).openDialog();

                    }
                    // Picking the placeholder moves the spinner back to the last real choice. For
                    // example, choose position 2 and then position 0, and the spinner returns to
                    // 2.
                    if (i==0)
                    {
                        mySpinner.setSelection(selectedPos);

                    }
                    else {
                        selectedPos=i;
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // Reuses the adapter installed on an earlier call, so the spinner keeps its listener
            // and selected position while it receives the new names.
            dataAdapter = (MyAdapter) mySpinner.getAdapter();
            dataAdapter.clear();
            dataAdapter.addAll(countryList);
        }



        // The new list adapter holds the same list object as serversDetailList, so setSelected
        // changes on its entries appear on the next notifyDataSetChanged.
        mAdapter = new ServerListAdapterOLD(this.getActivity(), serversDetailList);
        mLayoutManager = new LinearLayoutManager(this.getActivity());
        serverListContainer.setLayoutManager(mLayoutManager);
        serverListContainer.setItemAnimator(new DefaultItemAnimator());
        serverListContainer.setAdapter(mAdapter);
        // Ends the pull-to-refresh animation once the list has been rebuilt.
        swipeRefreshLayout.setRefreshing(false);
    }
    ConnectActivity activity;

    @Override
    public void onRefresh() {

        // Makes the next setRecyclerView call install a fresh spinner adapter and listener instead
        // of reusing the old adapter.
        isSetRecycleView = true;

        ((ConnectActivity) getActivity()).sendProvisiningRequest();

    }

    boolean isSetRecycleView=true;
    /**
     * Connects to the server chosen in the spinner. It checks account validity through
     * PrefManager, swaps the button and status images, tears down any session, tells the host it
     * is disconnected, and 300 ms later starts the chosen server and shows data_layout. An expired
     * account or an invalid password only shows a toast.
     */
    public void EstablishConnection() {
        if (mySpinner.getSelectedItemPosition() > 0) {

            if (!prefManager.isValidityExpired() && !prefManager.isPasswordInvalid()) {
                Log.d(TAG, "onClick: Connect");
                // Resolves the drawable by name at runtime in the app's own package rather than
                // through a generated R id.
                int id = getResources().getIdentifier("@drawable/disconnectbtn", null, (getActivity().getPackageName()));
                Drawable image=getResources().getDrawable(id);

                connect_button_server_spinner.setImageDrawable(image);
                disconnectConnection(false);

                int id2= getResources().getIdentifier("@drawable/network", null, (getActivity().getPackageName()));
                Drawable image2=getResources().getDrawable(id2);
                ((ConnectActivity)getActivity()).connect_status.setImageDrawable(image2);
                ((ConnectActivity) getActivity()).disConencted(false);
                // The delay lets the teardown from disconnectConnection run first. The spinner
                // position is read when the runnable runs, so a selection change within those 300
                // ms connects the newer choice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onClick: ConnectRun : " + mySpinner.getSelectedItemPosition());
                        startConnection(serversDetailList.get(mySpinner.getSelectedItemPosition() - 1));
                        ((ConnectActivity)getActivity()).data_layout.setVisibility(View.VISIBLE);
                    }
                }, 300);
                // While isConnected is false, list rows dim their connect buttons and refuse a
                // connect on a row other than clickedPos.
                activity.isConnected = false;


            } else {
                if (prefManager.isValidityExpired()) {
                    Toast.makeText(getActivity(), "Your validity expired", Toast.LENGTH_LONG).show();
                } else if (prefManager.isPasswordInvalid()) {
                    Toast.makeText(getActivity(), "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Reattempt exceeded specified number", Toast.LENGTH_LONG).show();
                }

            }
        }

    }
    /**
     * Disconnects from the header button. It hides progress, re-enables the host's refresh action,
     * tears down the session, restores the connect images, shows "Disconnecting...", and after
     * 2000 ms sets isConnected back to true, shows the idle message, hides data_layout and clears
     * clickedPos. context must be a ConnectActivity.
     */
    public void DisconnectConnection(Context context) {

        connectionProgress.setVisibility(View.GONE);
        activity.isConnected = false;
        // This local variable hides the field of the same name; the delayed runnable reaches the
        // field explicitly through ServerListFragment.this.activity.
        final ConnectActivity activity = context instanceof ConnectActivity ? (ConnectActivity) context : null;
        activity.actionRefresh.setClickable(true);
        activity.actionRefresh .setAlpha(1f);
        disconnectConnection(false);
        ((ConnectActivity) getActivity()).disConencted(false);
        int id = getResources().getIdentifier("@drawable/connectbtn", null, (getActivity().getPackageName()));
        Drawable image=getResources().getDrawable(id);

        connect_button_server_spinner.setImageDrawable(image);
        int id2= getResources().getIdentifier("@drawable/signalnetwork", null, (getActivity().getPackageName()));
        Drawable image2=getResources().getDrawable(id2);
        ((ConnectActivity)getActivity()).connect_status.setImageDrawable(image2);
        statusManager.onStatusChanged("Disconnecting...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ServerListFragment.this.activity.isConnected = true;
                statusManager.onStatusChanged("You are not connected to any server");
                ((ConnectActivity)getActivity()).data_layout.setVisibility(View.GONE);
                clickedPos = -1;

            }
        }, 2 * 1000);
    }

    /**
     * Only a visibility change, with no animation.
     */
    public void slideIn(View connectButton) {
        connectButton.setVisibility(View.VISIBLE);

    }

    /**
     * INVISIBLE rather than GONE, so the hidden image keeps its space in the row layout.
     */
    public void slideOut(View connectButton) {
        connectButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Makes the worker connect to one server: it records the server name in PrefManager, wraps its
     * address, port, protocol, SNI list and certificate, starts the worker and marks the state
     * CONNECTING.
     */
    public void startConnection(ServerDetails serverDetail) {
        // Disconnect previous connection if any
        disconnectConnection(true);
        prefManager.setConnectionWithServer(serverDetail.getName());
        SelectedServer selectedServer = new SelectedServer(serverDetail.getIp(),
                serverDetail.getPort(), serverDetail.getProtocol(), serverDetail.getSniList(), serverDetail.getCertificate());
        Log.d(TAG, "startConnection: ServerDetails:- " + serverDetail.getIp() +
                " port:- " + serverDetail.getPort() + " sniList:- " + serverDetail.getSniList() +" Protocol:- " + serverDetail.getProtocol());
        // disconnectConnection above cancelled the old worker but left the field set, so this call
        // takes the replace branch of createWorkerAsyncTask.
        createWorkerAsyncTask(selectedServer, getActivity(), CredentialCheck.RequestType.SELECTED_SERVER);
        prefManager.setConnectionState(ConnectActivity.VPN_CONNECTION_STATE.CONNECTING);
        ((ConnectActivity)getActivity()).connecting(serverDetail.getName(),0);
    }

    /**
     * Marks the connected profile as disconnected and asks OpenVPN management to stop. Any
     * exception is printed and swallowed, including the NullPointerException raised when no
     * service is bound yet.
     */
    private void stopVPN() {
        OmLogger.logger.info("HomeFragment", "Stopping Vpn");
        try {
            ProfileManager.setConntectedVpnProfileDisconnected(getActivity());

            if (mService.getManagement() != null)
                mService.getManagement().stopVPN(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the worker with interruption, clears the selected marks, resets the stored state and
     * server name, redraws the list, stops the VPN and stops the tunnel. Passing true leaves the
     * final state as CONNECTING instead of NOT_CONNECTED, for use when a new connection follows at
     * once.
     */
    public void disconnectConnection(boolean isConnecting) {
        if (workerAsyncTask != null) {
            workerAsyncTask.cancel(true);
        }
        if (prevSelectedPosition != -1) {
            serversDetailList.get(prevSelectedPosition).setSelected(false);
        }
        if (selectedPosition != -1) {
            serversDetailList.get(selectedPosition).setSelected(false);
        }
        prevSelectedPosition = -1;
        selectedPosition = -1;
        prefManager.setConnectionState(ConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED);
        prefManager.setConnectionWithServer("");
        selectedPosition = -1;
        imageType = 0;


        // Posted to the list's message queue so the adapter refresh runs on the UI thread after
        // the current work finishes.
        serverListContainer.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

        stopVPN();

        if (tp != null) {
            tp.stop();
        }
        if (isConnecting)
            prefManager.setConnectionState(ConnectActivity.VPN_CONNECTION_STATE.CONNECTING);
    }

    /**
     * Clears the selected marks and redraws the list without touching the VPN or the tunnel.
     */
    public void connectionConnected() {
        if (prevSelectedPosition != -1) {
            serversDetailList.get(prevSelectedPosition).setSelected(false);
        }
        if (selectedPosition != -1) {
            serversDetailList.get(selectedPosition).setSelected(false);
        }
        prevSelectedPosition = -1;
        selectedPosition = -1;
        serverListContainer.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the worker thread. It builds the tunnel parameters, starts a TcpProxy when the
     * protocol needs one, and then configures and starts the VPN unless a disconnect has cancelled
     * the worker in the meantime.
     */
    public void executeTask(SelectedServer selectedServer, Context context, CredentialCheck.RequestType requestType) {
        if (requestType == CredentialCheck.RequestType.SELECTED_SERVER) {
            // A local Config that hides the field; only this instance reaches
            // configureAndStartVpn.
            Config config = new Config();
            config.setLocalIp("0.0.0.0");
            randomGenerator = new Random();
            // nextInt(19) gives 0 to 18, so the local port falls in 1196 to 1214. For example, a
            // draw of 7 gives 1195 + 7 + 1 = 1203.
            config.setLocalPort(1195 + randomGenerator.nextInt(19) + 1);
            config.setClientChildCount(1);
            config.setClientMppc(20000);

            //Set tunnel parameters
            config.setRemoteIp(selectedServer.ip);
            config.setRemotePort(selectedServer.port);
            // Only the first SNI entry is used, so sniList must hold at least one element or this
            // line throws on the worker thread.
            config.setSni(selectedServer.sniList.get(0));

            // Protocols 5 (UDP) and 6 (TCP) connect directly; everything else goes through the local tunnel
            if (selectedServer.protocol != 5 && selectedServer.protocol != 6) {

                OmLogger.logger.info(TAG, "InLocalTunnel");

                if (tp != null) {
                    OmLogger.logger.info("[TUNNEL] :: Stopping previous tunnel...");
                    tp.stop();
                }

                OmLogger.logger.info("[TUNNEL] :: About to start tunnel...");
                OmLogger.logger.info("[TUNNEL] : " + config.getRemoteIp());
                OmLogger.logger.info("[TUNNEL] : " + config.getRemotePort());
                OmLogger.logger.info("[TUNNEL] : " + config.getSni());

                // The proxy listens on config's local port and forwards to the server's address
                // and port with the given SNI; an exception from serve is only logged.
                tp = new TcpProxy("testVpn", config.getLocalPort(), config.getRemoteIp(), config.getRemotePort(), "", "", config.getSni(), context);
                try {
                    tp.serve();
                } catch (Exception e) {
                    OmLogger.logger.debug("HomeActivity", "Exception ===" + Log.getStackTraceString(e));
                }
            }
            // A disconnect cancels this worker: the tunnel it may have started is stopped, and no
            // VPN is started here or in startVPN.
            if (isWorkerCancelled()) {
                if (tp != null) {
                    tp.stop();
                }
                return;
            }
            // The local Config is passed along so the VPN config can use its local port and
            // exclude the remote server's route.
            configureAndStartVpn(selectedServer, config, context, selectedServer.cert);
        }
    }

    /**
     * Keeps exactly one worker in the field. If a worker exists, it is cancelled, the field is
     * cleared, and the method calls itself once; that second call sees null and creates the new
     * worker. execute() uses AsyncTask's default serial executor, so the new worker runs only
     * after the previous worker's doInBackground has returned.
     */
    private void createWorkerAsyncTask(final SelectedServer selectedServer, final Context ctx, final CredentialCheck.RequestType requestType) {
        if (workerAsyncTask == null) {
            workerAsyncTask = new AsyncTask<Object, Integer, Integer>() {
                @Override
                protected void onCancelled(Integer integer) {
                    super.onCancelled(integer);
                    Log.d("AsynkTask", "Oncancelled ==" + integer);

                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    Log.e("AsynkTask", "Oncancelled ==");
                }

                @Override
                protected Integer doInBackground(Object[] params) {
                    OmLogger.logger.debug("WorkerAsynk", "Thread Start Running");
                    // The result is always null; the cancel callbacks only log it.
                    executeTask(selectedServer, ctx, requestType);
                    return null;
                }
            };


            workerAsyncTask.execute();
        } else {
            workerAsyncTask.cancel(true);
            OmLogger.logger.debug("WorkerAsynk", "Thread isCancelled==" + workerAsyncTask.isCancelled());
            workerAsyncTask = null;
            createWorkerAsyncTask(selectedServer, ctx, requestType);
        }
    }

    /**
     * True once the running worker is cancelled; the field is null only while a new worker
     * replaces a cancelled one.
     */
    private boolean isWorkerCancelled() {
        return workerAsyncTask == null || workerAsyncTask.isCancelled();
    }

    private void configureAndStartVpn(SelectedServer selectedServer, Config config, Context context, String cert)
    {
        OmLogger.logger.info("[TUNNEL] :: VPN Configure");
        try
        {
            if (selectedServer.protocol == 5)
            {
                ClientConfig clientConfig = new ClientConfig();
                clientConfig.setClientName("client");
                clientConfig.setProtocol("udp");
                clientConfig.setLocalPort(selectedServer.port);
                clientConfig.setCipherMethod("AES-256-CBC");
                clientConfig.setCompression(true);
                clientConfig.setReplay(true);
                clientConfig.setVerbLevel(3);
                clientConfig.setSubnet("255.255.255.0");
                clientConfig.setIp(selectedServer.ip);
                clientConfig.setExcludedRoutes(config.getRemoteIp());

                // Cipher, compression and replay are set a second time in each branch; these later
                // calls (AES-128-CBC, false, false) are the last values given.
                clientConfig.setCipherMethod("AES-128-CBC");
                clientConfig.setCompression(false);
                clientConfig.setReplay(false);
                StringBuilder stringBuilder =clientConfig.createConfig(context, cert);
                String configText = stringBuilder.toString();

                OmLogger.logger.debug("HomeActivity", "configText ==" + configText);
                // If the config text is blank, the fallback startVPN(context) reuses the profile
                // saved by an earlier connect; if parsing fails and saveProfile returns null,
                // nothing is launched.
                if (configText != null && configText.trim().length() > 0) {
                    VpnProfile vpProfile = saveProfile(configText.getBytes(), context);
                    if (vpProfile != null) {
                        Log.d(TAG, "configureAndStartVpn: VpProfile is not null!");
                        startVPN(vpProfile, context);
                    }
                }

                else {
                    startVPN(context);
                }
            }
            else if (selectedServer.protocol == 6) {

                ClientConfig clientConfig = new ClientConfig();
                clientConfig.setClientName("client");
                clientConfig.setProtocol("tcp");
                clientConfig.setLocalPort(selectedServer.port);
                clientConfig.setCipherMethod("AES-256-CBC");
                clientConfig.setCompression(true);
                clientConfig.setReplay(true);
                clientConfig.setVerbLevel(3);
                clientConfig.setIp(selectedServer.ip);
                clientConfig.setSubnet("255.255.255.0");
                clientConfig.setExcludedRoutes(config.getRemoteIp());

                clientConfig.setCipherMethod("AES-128-CBC");
                clientConfig.setCompression(false);
                clientConfig.setReplay(false);
                StringBuilder stringBuilder =clientConfig.createConfig(context, cert);

                Log.d(TAG, "configureAndStartVpn: InTcp");
                String configText = stringBuilder.toString();
                OmLogger.logger.debug("HomeActivity", "configText == " + configText);
                if (configText != null && configText.trim().length() > 0) {
                    VpnProfile vpProfile = saveProfile(configText.getBytes(), context);
                    if (vpProfile != null) {
                        Log.d(TAG, "configureAndStartVpn: VpProfile is not null!");
                        startVPN(vpProfile, context);
                    }
                }

                else {
                    startVPN(context);
                }
            }
            else
            {
                ClientConfig clientConfig = new ClientConfig();
                clientConfig.setClientName("client");
                clientConfig.setProtocol("tcp");
                // This port is set again from config's local port a few lines below, which is the
                // port the local proxy listens on.
                clientConfig.setLocalPort(1195);
                clientConfig.setCipherMethod("AES-256-CBC");
                clientConfig.setSubnet("255.255.255.255");
                clientConfig.setCompression(true);
                clientConfig.setReplay(true);
                clientConfig.setVerbLevel(3);
                // The client connects to the local proxy rather than to the server itself.
                clientConfig.setIp("127.0.0.1");
                clientConfig.setLocalPort(config.getLocalPort());
                clientConfig.setExcludedRoutes(config.getRemoteIp());

                clientConfig.setCipherMethod("AES-128-CBC");
                clientConfig.setCompression(false);
                clientConfig.setReplay(false);
                StringBuilder stringBuilder =clientConfig.createConfig(context, cert);
                String configText = stringBuilder.toString();

                OmLogger.logger.debug("HomeActivity", "configText ==" + configText);
                if (configText != null && configText.trim().length() > 0) {
                    VpnProfile vpProfile = saveProfile(configText.getBytes(), context);
                    if (vpProfile != null) {
                        Log.d(TAG, "configureAndStartVpn: VpProfile is not null!");
                        startVPN(vpProfile, context);
                    }
                }
                else
                    {
                    startVPN(context);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is printed and the worker ends without launching a VPN.
            ex.printStackTrace();
        }
    }


    /**
     * Hands the profile to LaunchVPN by its UUID in the shortcut-profile extra; the profile must
     * already be stored by ProfileManager. Does nothing on a worker that a disconnect cancelled.
     */
    public void startVPN(VpnProfile profile, Context context) {
        if (isWorkerCancelled())
            return;
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }

    /**
     * Fallback that starts the profile stored earlier under Constants.VPN_PROFILE_NAME; does
     * nothing if none was saved or a disconnect cancelled the worker.
     */
    private void startVPN(Context context) {
        if (isWorkerCancelled())
            return;

        VpnProfile vp;
        vp = ProfileManager.getInstance(context).getProfileByName(Constants.VPN_PROFILE_NAME);
        if (vp == null)
            return;

        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, vp.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }

    /**
     * Parses the generated OpenVPN text with ConfigParser, converts it to a VpnProfile, names it
     * Constants.VPN_PROFILE_NAME, and stores both the profile and the profile list through
     * ProfileManager. Any parse or save exception makes it return null.
     */
    private VpnProfile saveProfile(byte[] configBytes, Context context) {
        ConfigParser cp = new ConfigParser();
        try {
            InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(configBytes));
            cp.parseConfig(isr);
            VpnProfile vpProfile = cp.convertProfile(); // Analysis the profile
            ProfileManager pm = ProfileManager.getInstance(context);
            vpProfile.mName = Constants.VPN_PROFILE_NAME;
            pm.addProfile(vpProfile);
            pm.saveProfile(context, vpProfile);
            pm.saveProfileList(context);
            return vpProfile;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Connects to a random server. The index is uniform over 0 to size-1; for example, with 4
     * servers it is one of 0, 1, 2 or 3.
     */
    public void startQuickConnection() {

        if (serversDetailList.size() > 0) {
            randomGenerator = new Random();
            int randomIndex = randomGenerator.nextInt(serversDetailList.size());
            startConnection(serversDetailList.get(randomIndex));
        } else {
            Toast.makeText(getActivity(), "Server list is empty", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Can be called from any thread. It moves to the UI thread, rebuilds both views from the
     * freshly stored config, and then posts a redraw of the list.
     */
    public void gotProvisiongResponse() {
        Log.e("ServerList", "Setting recycle view");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks the list from before the reload; setRecyclerView sets the visibility
                // again after it loads the new config.
                if (serversDetailList.size() > 0) {

                    noServerText.setVisibility(View.GONE);

                } else {
                    noServerText.setVisibility(View.VISIBLE);
                }
                setRecyclerView();
                serverListContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }
    /**
     * Position of the row whose connect button was tapped; that row shows its disconnect layout.
     * -1 means none, and both disconnect paths reset it 2000 ms after a disconnect.
     */
    int clickedPos = -1;
    private ServerListAdapterOLD mAdapter;
    /**
     * Caches the views of one inflated server row, so binding does not repeat the findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvServerName;
        private TextView positionText;
        private TextView connectedText;
        private ImageView connectImage;
        private ImageView disconnectImage;
        private LinearLayout clickedRowSideLine;
        private RelativeLayout rowContent;
        private ImageView serverLogo;
        private RelativeLayout clickableRow;
        private Switch connectDisconnectSwitch;
        private RelativeLayout connectLayout;
        private RelativeLayout disconnectLayout;

        private boolean isServerSelected = false;

        public TextView getTvServerName() {
            return tvServerName;
        }

        public TextView getPositionText() {
            return positionText;
        }

        public TextView getConnectedText() {
            return connectedText;
        }

        public MyViewHolder(View view) {
            super(view);
            tvServerName = view.findViewById(R.id.tv_server_name);
            positionText = view.findViewById(R.id.position_text);

            connectImage = view.findViewById(R.id.connect_button);

            disconnectImage = view.findViewById(R.id.disconnect_button);
            clickableRow = view.findViewById(R.id.clickable_row);
            connectedText = view.findViewById(R.id.connected_text);
            clickedRowSideLine = view.findViewById(R.id.clicked_row_side_line);
            rowContent = view.findViewById(R.id.row_content);
            connectDisconnectSwitch = view.findViewById(R.id.connect_disconnect_switch);

            connectLayout = view.findViewById(R.id.connect_layout);
            disconnectLayout = view.findViewById(R.id.disconnect_layout);
            serverLogo = view.findViewById(R.id.server_logo);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Binds ServerDetails entries to rows. The list passed in is the fragment's serversDetailList
     * object at the time the adapter was built.
     */
    public class ServerListAdapterOLD extends RecyclerView.Adapter<MyViewHolder> {

        private ArrayList<ServerDetails> list = new ArrayList<>();
        private Context mContext;

        public ServerListAdapterOLD(Context context, ArrayList<ServerDetails> list) {
            this.mContext = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemview = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.server_list_item, parent, false);
            return new MyViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            ServerDetails serverDetails = list.get(position);
            configureRow(holder, serverDetails, position);

        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return list == null ? 0 : list.size();
        }

        /**
         * Fills one row: the name, the position number, a logo chosen by name, the connect or
         * disconnect layout, click handlers, backgrounds, and the selection images.
         */
        private void configureRow(final MyViewHolder holder, final ServerDetails serverDetails, final int position) {

            holder.getTvServerName().setText(serverDetails.getName());
            Log.d(TAG, "configureRow: "+serverDetails.getName());
            holder.getPositionText().setText(Integer.toString(position));

            // The logo is chosen by lowercase substring, and "eti" is checked before "du". For
            // example, "Foo Du WiFi" becomes "foo du wifi", which has no "eti" but has "du" and
            // "wifi", so it gets the wifi variant of the second logo.
            if (serverDetails.getName().toLowerCase().contains("eti")) {
                holder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), serverDetails.getName().toLowerCase().contains("wifi") ? R.drawable.etisalat_wifi : R.drawable.etisalat));
            } else if (serverDetails.getName().toLowerCase().contains("du")) {
                holder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), serverDetails.getName().toLowerCase().contains("wifi") ? R.drawable.du_wifi : R.drawable.du));
            } else {
                holder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_flag));
            }

            // The clicked row offers disconnect. Other rows offer connect, drawn at 0.4 alpha
            // while activity.isConnected is false.
            if (clickedPos == position) {
                holder.connectLayout.setVisibility(View.GONE);
                holder.disconnectLayout.setVisibility(View.VISIBLE);
            } else {
                if (activity.isConnected) {
                    holder.connectLayout.setAlpha(1f);
                } else {
                    holder.connectLayout.setAlpha(0.4f);
                }
                holder.connectLayout.setVisibility(View.VISIBLE);
                holder.disconnectLayout.setVisibility(View.GONE);
            }
            holder.connectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("clickedPos=1=", activity.isConnected + "");
                    // A connect is accepted when no row is clicked, when it is the same row, or
                    // when isConnected is true. For example, with clickedPos 2 and isConnected
                    // false, tapping row 5 only logs.
                    if (clickedPos == -1 || clickedPos == position || activity.isConnected) {
                        Log.d("clickedPos=2=", clickedPos + "" + "," + "true");
                        if (!prefManager.isValidityExpired() && !prefManager.isPasswordInvalid()) {
                            holder.connectLayout.setVisibility(View.GONE);
                            holder.disconnectLayout.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onClick: Connect");
                            disconnectConnection(false);
                            ((ConnectActivity) getActivity()).disConencted(false);
                            // The 300 ms delay lets the teardown finish. The server comes from the
                            // position captured when this row was bound.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "onClick: ConnectRun");
                                    startConnection(serversDetailList.get(position));
                                }
                            }, 300);
                            // Set before the redraw so that only this row shows its disconnect
                            // layout.
                            clickedPos = position;
                            notifyDataSetChanged();
                            activity.isConnected = false;
                        } else {
                            if (prefManager.isValidityExpired()) {
                                Toast.makeText(getActivity(), "Your validity expired", Toast.LENGTH_LONG).show();
                            } else if (prefManager.isPasswordInvalid()) {
                                Toast.makeText(getActivity(), "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "Reattempt exceeded specified number", Toast.LENGTH_LONG).show();
                            }

                        }

                    } else {
                        Log.d("clickedPos=3=", clickedPos + "" + "," + "false");
                    }

                }
            });
            // Row-level disconnect that follows the same steps as DisconnectConnection. It also
            // greys out and disables this row's disconnect button for 2000 ms, so a second tap
            // cannot start another teardown. mContext must be a ConnectActivity.
            holder.disconnectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: Disconnect");

                    activity.isConnected = false;
                    // This local variable hides the field; the delayed runnable reaches the field
                    // through ServerListFragment.this.activity.
                    final ConnectActivity activity = mContext instanceof ConnectActivity ? (ConnectActivity) mContext : null;
                    activity.actionRefresh.setClickable(true);
                    activity.actionRefresh .setAlpha(1f);
                    notifyDataSetChanged();
                    disconnectConnection(false);
                    ((ConnectActivity) getActivity()).disConencted(false);
                    holder.disconnectLayout.setAlpha(0.4f);
                    holder.disconnectLayout.setEnabled(false);
                    statusManager.onStatusChanged("Disconnecting...");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.disconnectLayout.setAlpha(1f);
                            holder.disconnectLayout.setEnabled(true);
                            ServerListFragment.this.activity.isConnected = true;
                            statusManager.onStatusChanged("You are not connected to any server");
                            notifyDataSetChanged();
                            clickedPos = -1;

                        }
                    }, 2 * 1000);

                }
            });

            // A row matches the connected server when its name equals the stored server name,
            // ignoring case, and the state is CONNECTED. onBindViewHolder already runs on the UI
            // thread, so these runnables execute inline.
            if (prefManager.getConnectionWithServer().equalsIgnoreCase(holder.getTvServerName().getText().toString()) &&
                    prefManager.getConnectionState() == ConnectActivity.VPN_CONNECTION_STATE.CONNECTED) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.getConnectedText().setVisibility(View.GONE);
                        holder.clickedRowSideLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                        holder.rowContent.setBackgroundColor(getResources().getColor(R.color.transparent));

                    }
                });
            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.clickedRowSideLine.setBackgroundColor(getResources().getColor(R.color.transparent));
                        holder.rowContent.setBackgroundColor(getResources().getColor(R.color.transparent));
                        holder.getConnectedText().setVisibility(View.GONE);
                        // Only rows that do not match the connected server have their switch
                        // unchecked.
                        holder.connectDisconnectSwitch.setChecked(false);
                    }
                });

            }

            // The connect and disconnect images show only on the selectedPosition row, and only
            // when its entry is marked selected. Disconnect shows when that row is the stored
            // connected server, connect shows otherwise, and every other row hides both.
            if (position == selectedPosition) {
                if (serverDetails.isSelected) {
                    if (prefManager.getConnectionWithServer().equalsIgnoreCase(holder.getTvServerName().getText().toString())) {
                        slideOut(holder.connectImage);
                        slideIn(holder.disconnectImage);
                    } else {
                        slideOut(holder.disconnectImage);
                        slideIn(holder.connectImage);
                    }
                } else {
                    slideOut(holder.disconnectImage);
                    slideOut(holder.connectImage);
                }
            } else {
                slideOut(holder.disconnectImage);
                slideOut(holder.connectImage);
            }
        }
    }
    /**
     * Spinner adapter whose item views read serverNames by position rather than its own list, so
     * serverNames and the adapter's items must stay in the same order.
     */
    public class MyAdapter extends ArrayAdapter {

        public MyAdapter(@NonNull Context context, int resourceId,
                         @NonNull List objects) {
            super(context, resourceId, objects);

        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused.
            View layout = getLayoutInflater().inflate(R.layout.custom_spinner_item, parent, false);

            TextView tvName = layout.findViewById(R.id.spinner_text);
            tvName.setText(serverNames[position]);

            ImageView img = layout.findViewById(R.id.spinner_img);


            // Uses the same substring rule as the list rows, but the fallback image differs from
            // the rows' default one.
            if (serverNames[position].toLowerCase().contains("eti")) {
                img.setImageDrawable(ContextCompat.getDrawable(getActivity(), serverNames[position].toLowerCase().contains("wifi") ? R.drawable.etisalat_wifi : R.drawable.etisalat));
            }
            else if (serverNames[position].toLowerCase().contains("du")) {
                img.setImageDrawable(ContextCompat.getDrawable(getActivity(), serverNames[position].toLowerCase().contains("wifi") ? R.drawable.du_wifi : R.drawable.du));
            }
            else
            {
                img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.allnetwork));

            }

            // The "Select Server" placeholder shows no image and uses larger white text.
            if (position==0)
            {
                img.setVisibility(View.GONE);
                tvName.setTextSize(20);

                tvName.setTextColor(Color.WHITE);
            }


            return layout;
        }
    }
}

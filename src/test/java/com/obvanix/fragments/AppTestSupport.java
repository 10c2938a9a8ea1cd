package com.obvanix.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obvanix.NewDashboard.ConnectActivity;
import com.obvanix.utilities.PrefManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Runs the app as a user would in Robolectric: the provisioning stand-in's servers, the bound VPN
 * service, the started ConnectActivity.
 */
class AppTestSupport {

    static OpenVPNService service;
    static ActivityController<ConnectActivity> controller;

    static String servedList() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/provisioning/servers.json")), StandardCharsets.UTF_8);
    }

    static void store(String response) {
        new PrefManager(RuntimeEnvironment.getApplication()).setProvisioningResponse(response);
    }

    /** Starts ConnectActivity with the VPN service bound, as the host binds it. */
    static ConnectActivity start() {
        // A tunnel that an earlier test left open would hold one of the few ports a connection draws.
        ServerListFragment last = controller == null ? null : fragment(controller.get());
        if (last != null && last.tp != null) {
            last.tp.stop();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OpenVPNService.class), service.onBind(intent));
        controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = controller.get();
        idle();
        return activity;
    }

    static ServerListFragment fragment(ConnectActivity activity) {
        return (ServerListFragment) activity.getSupportFragmentManager().findFragmentById(com.app.pro_partner_vpn.R.id.server_list_fragment);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Serves body on the provisioning URL's address, as the stand-in does. */
    static HttpServer serve(String body) throws Exception {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(com.app.pro_partner_vpn.R.string.provisioning_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
